/*
 * Runs a TCP link to a push server on its own thread. run tries each server in the list in turn,
 * keeps the first socket that connects, then reads frames until a read fails, handing each whole
 * frame to the listener. sendPacket builds outgoing frames with strToByte and writes them from the
 * caller's thread on the same socket. A frame is a two-byte big-endian length that counts the next
 * two bytes plus the body, then a byte set to 1, then the type byte.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class Connection extends Thread {

	private static final String TAG = Connection.class.getSimpleName();
	private static final int CONNECT_FAIL = 2;
	private static final int CONNECT_SUCC = 1;
	private static final int RECEIVE_DATA = 3;

	private static final int ONE_MIN = 60 * 1000;
	/**
	 * Servers are tried in array order. An entry whose port does not parse as an integer, or whose
	 * connect throws, is skipped.
	 */
	private ServerPush[] mList;
	/**
	 * The socket and its two streams are set by run after a successful connect and nulled by
	 * disConnectToServer. sendPacket and the read loop both use them.
	 */
	private Socket mSocket;
	private DataOutputStream mDOuts;
	private DataInputStream mDIns;

	private ConnectListener mListener;
	private Context mContext;

	public Connection(ServerPush[] list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	/**
	 * Runs the listener callback on the calling thread. That is the reader thread for frames, and
	 * may be a sender's thread when strToByte fails. With no listener set, every event is dropped.
	 */
	private void dealListener(int what, Object obj) {
		if (mListener == null)
			return;
		switch (what) {
		case CONNECT_SUCC:
			mListener.connectSucceed();
			break;
		case CONNECT_FAIL:
			mListener.connectFail();
			break;
		case RECEIVE_DATA:
			mListener.receiveData((byte[]) obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the binary body for type-21 messages from JSON: one byte of mapProVer (default 1),
	 * the appid as four little-endian bytes (default 0), then the Base64-decoded data field. For
	 * appid 258 the four bytes are 2, 1, 0, 0. On any parse error the bytes appended so far are
	 * returned, so a missing data field yields only the five leading bytes.
	 */
	private byte[] decodeLbsData(String string) {
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		try {
			String mapProVer = "1";
			int appId = 0;

			JSONObject json = new JSONObject(string);
			if (json.has("mapProVer")) {
				mapProVer = json.getString("mapProVer");
			}
			byte[] mapProVerArray = { Byte.parseByte(mapProVer) };
			baf.append(mapProVerArray, 0, mapProVerArray.length);

			if (json.has("appid")) {
				appId = Integer.parseInt(json.getString("appid"));
			}

			byte[] appIdArray = { (byte) (appId & 0xff),
					(byte) ((appId >> 8) & 0xff),
					(byte) ((appId >> 16) & 0xff),
					(byte) ((appId >> 24) & 0xff) };
			baf.append(appIdArray, 0, appIdArray.length);

			byte[] dataBase64Decode = Base64.decode(json.getString("data"));
			baf.append(dataBase64Decode, 0, dataBase64Decode.length);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return baf.toByteArray();
	}

	private boolean isConnected() {
		if (mSocket != null && mSocket.isConnected())
			return true;
		return false;
	}

	/**
	 * Rebuilds the whole frame as the 4 header bytes followed by packetlen - 2 body bytes, so a
	 * length of 12 yields a 14-byte array. Returns false when the body could not be read, which
	 * readByte has already reported.
	 */
	private boolean operatePacket(int type, int packetlen, byte[] header) {

		if (header != null) {
			try {

				byte[] array = new byte[packetlen + 2];

				byte[] body = readByte(mDIns, packetlen - 2);
				if (body == null)
					return false;

				System.arraycopy(header, 0, array, 0, header.length);
				System.arraycopy(body, 0, array, header.length, packetlen - 2);
				dealListener(RECEIVE_DATA, array);

			} catch (Exception e) {
				// An exception after the body was read is reported as CONNECT_FAIL, but the method
				// still returns true, so the read loop goes on.
				LogUtil.logNative(mContext, LogUtil.getLogMsg(0,
						TAG + ".operatePacket()." + "Exception."
								+ LogUtil.getExceptionInfo(e)));
				LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(
						0,
						TAG + ".operatePacket()." + "Exception."
								+ LogUtil.getExceptionInfo(e)));
				dealListener(CONNECT_FAIL, null);
			}

		}
		return true;
	}

	/**
	 * Reads exactly length bytes one at a time. End of stream or a read timeout makes it log,
	 * report CONNECT_FAIL and return null, so callers only check for null.
	 */
	private byte[] readByte(InputStream in, int length) {
		try {
			byte[] array = new byte[length];
			int count = 0;
			while (count < length) {
				int b = in.read();
				if (b == -1) {
					throw new IOException("SG_readByte_-1");
				} else {
					array[count] = (byte) b;
					count++;
				}
			}
			return array;
		} catch (Exception e) {

			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG
					+ ".readByte()." + "Exception."
					+ LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(
					0,
					TAG + ".readByte()." + "Exception."
							+ LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
			dealListener(CONNECT_FAIL, null);
		}
		return null;
	}

	/**
	 * Frames a message. For body "hi" and flag 5 the length is 2 + 2 = 4, giving bytes 0, 4, 1, 5,
	 * 'h', 'i'. An empty message gives only 0, 2, 1, flag. Flag 21 takes its body from
	 * decodeLbsData instead of UTF-8 text. On an exception it reports CONNECT_FAIL and returns
	 * null.
	 */
	private byte[] strToByte(String message, int operationFlag) {
		byte[] ret = null;

		try {
			if (TextUtils.isEmpty(message)) {
				return new byte[] { 0, 2, 1, (byte) (operationFlag % 256) };
			}

			byte[] body = null;
			if (operationFlag == 21) {
				body = decodeLbsData(message);
			} else {
				body = message.getBytes("UTF-8");
			}

			ret = new byte[body.length + 4];// 消息+消息头(4位)

			System.arraycopy(body, 0, ret, 4, body.length);

			int len = body.length + 2;
			ret[0] = (byte) (len / 256);
			ret[1] = (byte) (len % 256);

			ret[2] = (byte) 1;
			ret[3] = (byte) (operationFlag % 256);// 消息类型
		} catch (Exception e) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG
					+ ".strToByte()." + "Exception."
					+ LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(
					0,
					TAG + ".strToByte()." + "Exception."
							+ LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
			dealListener(CONNECT_FAIL, null);
		}

		return ret;
	}

	public void disConnectToServer() {
		try {
			// The listener is cleared first so that the read failure caused by closing the socket
			// below is not reported as a connect failure.
			mListener = null;
			if (mDOuts != null) {
				mDOuts.close();
				mDOuts = null;
			}

			if (mDIns != null) {
				mDIns.close();
				mDIns = null;
			}

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			LogUtil.logNative(
					mContext,
					LogUtil.getLogMsg(0, TAG
							+ ".disConnectToServer().exception."
							+ LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
		}
	}

	public ConnectListener getListener() {
		return mListener;
	}

	@Override
	public void run() {
		try {
			// If a socket is already present, connecting is skipped and reading starts at once.
			if (mSocket == null) {
				for (int i = 0; i < mList.length; i++) {
					try {
						// Each attempt gets a fresh socket and two minutes to connect. A failed
						// attempt leaves that unconnected socket in mSocket, which the check after
						// the loop rejects.
						mSocket = new Socket();
						SocketAddress remoteAddr = new InetSocketAddress(mList[i].getHost(), Integer.parseInt(mList[i].getPort()));
						mSocket.connect(remoteAddr, 2 * ONE_MIN);
						LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".run().connecting."
								+ mList[i].getHost() + ":" + mList[i].getPort()));
						if(mSocket != null && mSocket.isConnected()) {
							break;
						}
					} catch (Exception e) {
						continue;
					}
				}
				if (mSocket != null && mSocket.isConnected()) {
					// Reads block at most seven and a half minutes (450,000 ms). A longer silence
					// makes readByte fail and ends the loop.
					mSocket.setSoTimeout(7 * 60 * 1000 + 30 * 1000);
					mDOuts = new DataOutputStream(mSocket.getOutputStream());
					mDIns = new DataInputStream(mSocket.getInputStream());
					dealListener(CONNECT_SUCC, null);
				} else {
					throw new IOException("SG_socket_connect_fail");
				}
			}

			while (isConnected()) {

				byte[] header = readByte(mDIns, 4);

				if (header == null) {
					Log.v("TAG", "header==null");
					break;
				}

				// The length is big-endian and unsigned: bytes 0x01, 0x02 give 258, so 256 body
				// bytes follow.
				int len = (header[0] & 0xFF) * 256 + (header[1] & 0xFF);

				if (!operatePacket(header[3], len, header)) {
					// the link broke mid-frame, already reported
					break;
				}

			}
		} catch (Exception e) {

			LogUtil.logNative(
					mContext,
					LogUtil.getLogMsg(
							0,
							TAG + ".run()." + "exception."
									+ LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(
					mContext,
					LogUtil.getLogMsg(
							0,
							TAG + ".run()." + "exception."
									+ LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
			dealListener(CONNECT_FAIL, null);
		}
	}

	/**
	 * Drops the packet silently when it is null, the socket is not up, or NetFlowManager has
	 * turned off TCP traffic. The frame is counted as upload traffic before it is written, and a
	 * failed write is only logged, not reported to the listener.
	 */
	public void sendPacket(Packet packet) {
		if (packet == null)
			return;
		if (!isConnected())
			return;
		if (!NetFlowManager.getInstance(mContext).checkEnableTcpNetFlow()) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG
					+ "sendPacket()." + "netFlowDisable"));
			return;
		}
		try {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(
					2,
					TAG + "sendPacket()." + packet.getType() + "_"
							+ packet.getBody()));
			byte[] msgByte = strToByte(packet.getBody(), packet.getType());
			// 统计流量
			NetFlowManager.getInstance(mContext).addTcpUp(msgByte);
			mDOuts.write(msgByte);
			mDOuts.flush();

		} catch (Exception e) {
			LogUtil.logNative(
					mContext,
					LogUtil.getLogMsg(
							0,
							TAG + ".sendPacket()." + "exception."
									+ LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
		}
	}

	public void setListener(ConnectListener listener) {
		this.mListener = listener;
	}

}

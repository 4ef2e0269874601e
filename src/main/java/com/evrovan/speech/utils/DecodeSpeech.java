package com.evrovan.speech.utils;

import com.evrovan.speech.settings.ISettingUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodeSpeech implements ISettingUtils{
	/**============================= private static property =================================== */
	private static final String TAG = "DecodeSpeech";
	private static final boolean DEBUG = false;
	/**============================= result of decoding =================================== */
	private int decodeStatus;
	private String decodeMessage;
	private int decodeAmount;

	int maxAbsSequenceNo;
	private int[] eachNum;
	private double[][] eachConfidence;
	private List decodeContent = new ArrayList();
	
	/**
	 * generate new class by max possible sequences(aligned by max abs sequence No)
	 * @param possibleMaxAbsSequenceNo
	 */
	public DecodeSpeech(int possibleMaxAbsSequenceNo) {
		// init arrays size
		eachNum = new int[possibleMaxAbsSequenceNo];
		// Each row holds at most 5 confidences, matching the cap of 5 results per sequence.
		eachConfidence = (double[][]) Array.newInstance(double.class, new int[] {possibleMaxAbsSequenceNo, 5});
		maxAbsSequenceNo = possibleMaxAbsSequenceNo;
		//init
		initDecodeSpeech();
	}

	public int getDecodeAmount() {
		return decodeAmount;
	}

	public List getDecodeContent() {
		return decodeContent;
	}

	public String getDecodeMessage() {
		return decodeMessage;
	}

	public int getDecodeStatus() {
		return decodeStatus;
	}

	public double[][] getEachConfidence() {
		return eachConfidence;
	}

	public int[] getEachNum() {
		return eachNum;
	}

	public void initDecodeSpeech() {
		// -65 means nothing has been parsed yet; parsing overwrites it from the "status" field.
		this.decodeStatus = -65;
		this.decodeMessage = "";
		this.decodeAmount = 0;		
	}

	/**
	 * support different status
	 * @param decodeResult
	 * @return
	 * @throws JSONException
	 */
	public DecodeSpeech parseDecodeSpeech(String decodeResult) throws JSONException {
		JSONObject dataJsonObj = new JSONObject(decodeResult);
		// status
		this.decodeStatus = dataJsonObj.getInt("status");
		// message
		this.decodeMessage = dataJsonObj.getString("message");
		// amount
		this.decodeAmount = dataJsonObj.getInt("amount");

		StringBuilder sb = new StringBuilder();
		// each response is read into a list of its own
		this.decodeContent = new ArrayList();

		// ----------content---------------
		if (this.decodeStatus > 1 && this.decodeAmount > 0) {
			JSONArray decodeContentObj = dataJsonObj.getJSONArray("content");
			// Clamp to the array sizes given to the constructor, so eachNum[i] and
			// eachConfidence[i] stay in bounds.
			if (this.decodeAmount > maxAbsSequenceNo){
				this.decodeAmount = maxAbsSequenceNo;
			}
			// If the first element is not an object, the content is read as a flat list of
			// strings: one aggregated sequence.
			try {
				// get first object to check type
				decodeContentObj.getJSONObject(0);
				// Only solve the situation of JSONObject
				for (int i = 0; i < this.decodeAmount; i++) {
					List sequenceContent = new ArrayList();
					// num
					this.eachNum[i] = decodeContentObj.getJSONObject(i).getInt("num");
					// fix wrong situation
					if (eachNum[i] > 5){
						eachNum[i] = 5;
					}
					sb.append("\r\n" + i + " num:" + eachNum[i]);
					// store all possible decode result [content and confidence], max possible sequence num [from 1], according to "eachNum" array
					for (int j = 0; j < this.eachNum[i]; j++) {
						sequenceContent.add(decodeContentObj.getJSONObject(i).getJSONArray("res").getString(j)); // constuct every sequence array
						this.eachConfidence[i][j] = decodeContentObj.getJSONObject(i).getJSONArray("con").getDouble(j);
						sb.append("\r\n" + i + " " + j +" ==== " + "res:" + decodeContentObj.getJSONObject(i).getJSONArray("res").getString(j) + "con:" + this.eachConfidence[i][j]);
					}
					decodeContent.add(sequenceContent);// add list for every sequence no
				}
			} catch (JSONException e) { // exception: only 1 sequence [aggregated sequence]
				// a sequence object that fails to parse is an error, not an aggregated sequence
				if (decodeContentObj.optJSONObject(0) != null) throw e;
				List aggregatedSequenceContent = new ArrayList();
				int aggrgatedNum = decodeContentObj.length();
				// For example, 7 strings keep only the first 5, and eachNum[0] becomes 5.
				if (aggrgatedNum > 5){
					aggrgatedNum = 5;
				}
				for (int k = 0; k < aggrgatedNum; k++) {
					aggregatedSequenceContent.add(decodeContentObj.getString(k));
					sb.append("\r\n" + k + " ==== " + decodeContentObj.getString(k));
				}
				// store result
				decodeContent.add(aggregatedSequenceContent);
				// store the status to indicate only one sequence group [aggregated]
				this.decodeAmount = 1;
				this.eachNum[0] = aggrgatedNum;
			}
		}
		// Content is only read when status > 1 and amount > 0; otherwise only status, message and
		// amount change.
		return this;
	}

	public void setDecodeAmount(int decodeAmount) {
		this.decodeAmount = decodeAmount;
	}

	public void setDecodeContent(List decodeContent) {
		this.decodeContent = decodeContent;
	}

	public void setDecodeMessage(String decodeMessage) {
		this.decodeMessage = decodeMessage;
	}

	public void setDecodeStatus(int decodeStatus) {
		this.decodeStatus = decodeStatus;
	}

	public void setEachConfidence(double[][] eachConfidence) {
		this.eachConfidence = eachConfidence;
	}

	public void setEachNum(int[] eachNum) {
		this.eachNum = eachNum;
	}	
}

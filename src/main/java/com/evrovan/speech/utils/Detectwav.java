/*
 * Finds where speech starts and stops in a stream of PCM sample chunks using a Vad helper, and
 * keeps the speech samples in one fixed-size buffer. Each detect call puts the unused tail of the
 * previous call in front of the new samples (merge_data), removes a running mean for the Vad only
 * (adjust_data), then walks the data pack by pack, where a pack is up to frame_num_per_pack
 * frames. From the first pack with more than half its frames voiced, the buffered lead-in and
 * every later pack go into localWavbuffer. reputData then saves the tail for the next call.
 * Callers drain audio with getoutPartWav or getoutWav and call reset between utterances.
 */
package com.evrovan.speech.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * 基于VAD检测语音的起止，缓存有效语音数据
 */

public class Detectwav {
	int endSpeechPack = -1;
	int reset_flag ;
	int seg_length ;
	int seg_sum ;
	int endSilencePack = -1;
	int extraLen;//本次合并数据中来自上次剩余数据的长度
	boolean interrupted = false;
	String durOutString = "";
	double durOuttmp = 0.0;
	/**
	 * Gets one entry per processed pack: the byte offset (curdetectsize*2) into localWavbuffer at
	 * that point; treateInterrupt turns pairs of entries into durations.
	 */
	ArrayList milstoneIndex = new ArrayList();//标记里程碑
	double alpha = 2.0;
	/**
	 * Static, so one value is shared by every instance and reset() on any instance zeroes it;
	 * counted in samples.
	 */
	public static int wavOffset = 0; //记下前一次输出的wav的偏移

//	remainWav 缓存最后的不够移动一个窗长的数据
	
	int remainLen ;
	private static final boolean DEBUG = false;
	private static final String TAG = "Detectwav";
	int voiceSize;
	int validvoiced_num;//累计判为有声的帧数
	double threshold;
	double min_signal;
	int average_number;
	int curwavsize;
	/**<p>@field @ENGLISH:valid length for buffer
	  * @CHINESE: 有效长度，单位short</p>*/
	int curdetectsize;
	int SIZEOFSHORT = 2;
	boolean voiced;
	/**<p>@field @ENGLISH:buffer for storing data
	  * @CHINESE:原始保存数据的缓冲区</p>*/
	short[] localWavbuffer;
	int maxFileSize;//缓冲区最大文件长度，单位Byte
	
	/**
	 * Removes a running DC offset for the Vad only. seg_sum and seg_length take in the samples
	 * after the extraLen prefix copied from earlier data, and the integer mean of all samples seen
	 * so far is subtracted from every sample, the prefix included. Example: extraLen 240 and
	 * indata_len 1840 add 1600 samples to the totals. Returns null when there is no new sample,
	 * when indata is null or when indata_len exceeds its length.
	 */
	public short[] adjust_data(short[] indata,int indata_len)
	{
		short[] out_data = null;
		if (indata_len <= extraLen)
			return null;
		if (indata == null)
			return null;
		if (indata_len > indata.length)
			return null;

		seg_length += (indata_len-extraLen);
		for (int i = extraLen;i<indata_len;i++)
			seg_sum += indata[i];
		int seg_mean = seg_sum/seg_length;
		
		out_data = new short[indata_len];
		for (int i=0; i<indata_len; i++){
			out_data[i] = (short) (indata[i] - seg_mean); // 减去均值
		}
		return out_data;
	}
	
	public int getReset_flag() {
		return reset_flag;
	}

	public int getSeg_length() {
		return seg_length;
	}

	public int getSeg_sum() {
		return seg_sum;
	}
	
	/**
	 * Turns each big-endian byte pair into one sample via getShort, so the result has
	 * inbuffer.length/2 entries; the input is expected to have even length.
	 */
	public short[] getShortarr(byte[] inbuffer) {
		short[] _returnShortBuff = new short[inbuffer.length / 2];
		int j = 0;
		for (int i = 0; i < inbuffer.length;) {
			short res = getShort(inbuffer, i);
			_returnShortBuff[j++] = res;
			i += 2;
		}
		return _returnShortBuff;

	}

	public int getUnvoiced_num() {
		return unvoiced_num;
	}
	public short[] getoutPartWav(int maxFrameLen)//取出上次输出之后新缓存的数据，按maxFrameLen对齐
	{
		short[] outWavTemp = null;
		int len = 0;
		if (!voiced || maxFrameLen <= 0)
			return null;

		// Samples stored since the last hand-out.
		len =  curdetectsize-wavOffset;
		if (len<0)
			return null;

		// While speech goes on, only whole maxFrameLen blocks leave and the remainder waits. Once
		// the end is detected the short tail goes too and is zero-padded below. Example: 1000 new
		// samples and maxFrameLen 320 give 960 now; after the end the last 40 come out as 320 with
		// 280 zeros.
		if (!this.voiceEnded)
		{
			int mod = len % maxFrameLen;
			len -= mod;
		} 

		if (len <= 0)
			return null;
		if ((wavOffset+len)>=localWavbuffer.length)
			len = localWavbuffer.length-wavOffset;

		int mod = len % maxFrameLen;
		int newlen = len;

		if (mod != 0)
			newlen +=(maxFrameLen-mod);
		
		outWavTemp = new short[newlen];
		
		int i = 0;
		for (;i<len;i++)
		{
			outWavTemp[i] = localWavbuffer[i+wavOffset]; 
		}
		for (;i<newlen;i++) // 不足一帧的部分补0
		{
			outWavTemp[i] = 0;
		}
		// Advances by the real sample count, not the padded length.
		wavOffset += len;
		return outWavTemp;
	}
	public short[] getoutWav() { //返回有效的curdetectsize个buffer值
		short[] outWavTemp = null;
		if (!voiced)
			return null;

		// A copy of the whole segment stored so far; null until speech has been detected.
		outWavTemp = new short[this.curdetectsize];
		for (int i = 0; i < outWavTemp.length; i++) {
			outWavTemp[i] = this.localWavbuffer[i];
		}
		return outWavTemp;
	}
	
	/**
	 * Latches the end-of-speech check in detect; reset() leaves it as it is, so only setSet(false)
	 * re-arms it.
	 */
	private boolean  isSet = false;
	/**
	 * bytesPerSecond is sampleBit*sampleRate/8 (16-bit at 16000 Hz gives 32000), and the buffer
	 * holds maxSeconds of that as shorts. The Vad must exist before reset(), which calls
	 * mvad.reset().
	 */
	public Detectwav(int in_sampleBit,int in_sampleRate,int in_headPackNum,int in_tailPackNum,int in_frame_length,int in_frame_shift,int in_frame_num_per_pack,double in_adjustment,double in_threshold,double in_min_signal,int in_average_number,int maxSeconds, boolean isAutoStop) {
		this.sampleBit = in_sampleBit;
		this.sampleRate = in_sampleRate;
		this.headPackNum = in_headPackNum;
		this.tailPackNum = in_tailPackNum;
		this.frame_length = in_frame_length;
		this.frame_shift = in_frame_shift;
		this.frame_num_per_pack = in_frame_num_per_pack;
		this.adjustment = in_adjustment;
		this.threshold = in_threshold;
		this.min_signal = in_min_signal;
		this.average_number = in_average_number;
		bytesPerSecond = sampleBit * sampleRate / 8;
		mvad = new Vad(frame_length,frame_shift,adjustment, threshold, min_signal,average_number,this);
	
		this.unvoiced_num = 0;
		this.validvoiced_num = 0;
		this.beginindex = -1;
		this.endindex = -1;
		this.curwavsize  = 0;
		this.curdetectsize  = 0;
		this.SIZEOFSHORT  = 2;
		this.voiceLen  = 0;
		this.voiceSize  = 0;
		this.voiced   = false;
		this.voiceEnded   = false;
		this.voiced_length  = 0;
		this.maxFileSize = maxSeconds * bytesPerSecond;  //上限
		this.localWavbuffer = new short[this.maxFileSize/SIZEOFSHORT];

		// Span of headPackNum overlapping frames: headPackNum 10, frame_shift 160 and frame_length
		// 400 give 9*160+400 = 1840 samples of lead-in.
		headLen = (headPackNum - 1) * frame_shift + frame_length;
  	    remainWav = new short[headLen];
  	    
  	    this.isAutoStop = isAutoStop;
  	    isSet = false;
		reset();
	}
	
	public boolean isSet() {
		return isSet;
	}

	public void reset()
	{//reset初始化，可以重复使用
		// milstoneIndex, voiced_length and isSet are left as they are.
		this.unvoiced_num = 0;
		this.validvoiced_num = 0;
		this.beginindex = -1;
		this.endindex = -1;
		this.curwavsize  = 0;
		this.curdetectsize  = 0;
		this.wavOffset = 0;
		this.extraLen = 0;
		this.SIZEOFSHORT  = 2;
		this.voiceLen  = 0;
		this.voiceSize  = 0;
		this.remainLen  = 0;
		this.voiced   = false;
		this.voiceEnded   = false;
		this.endSpeechPack = -1;
		endSilencePack = -1;
		interrupted = false;
		seg_length = 0; 
		seg_sum = 0;
		reset_flag = 0; 
		
		mvad.reset();
	}
	public void setReset_flag(int reset_flag) {
		this.reset_flag = reset_flag;
	}

	public void setSeg_length(int seg_length) {
		this.seg_length = seg_length;
	}

	public void setSeg_sum(int seg_sum) {
		this.seg_sum = seg_sum;
	}
	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}
	public void setUnvoiced_num(int unvoiced_num) {
		this.unvoiced_num = unvoiced_num;
	}

	/**
	 * If remainWav holds less than one frame, all of it is used. Otherwise packs counts the frame
	 * shifts that fit, and only what lies after them is kept. Example: remainLen 1840,
	 * frame_length 400 and frame_shift 160 give packs 10 and useLen 240, copied from
	 * remainWav[1600]. extraLen records this prefix for adjust_data and putHeadData.
	 */
	public short[] merge_data(short[] indata,int inlen)
	{
		short[] data_list = null;
		int useLen = 0,remain = 0;

		if (frame_length > remainLen)
			useLen = remainLen;
		else{
			int packs = (remainLen-frame_length+frame_shift)/frame_shift;
			useLen = remainLen-packs*frame_shift;
		}

		remain = remainLen - useLen;

		extraLen = useLen;
		data_list = new short[inlen+useLen];
		for (int i=0;i<useLen;i++)
			data_list[i] = this.remainWav[remain+i];  //先将上次剩余的数据拷贝到本次计算的缓存数据前
		
		for (int i=0;i<inlen;i++)
			data_list[i+useLen] = indata[i];//当次数据帖在上次剩余的数据之后
		return data_list;//返回合并后的缓存数据
	}

	public detectVadRes detect(byte[] inbuf, int inlen) {
		// inlen counts bytes; the samples are half as many
		return detect(getShortarr(inbuf), inlen / 2);
	}
	
	/**
	 * The seg_* snapshot lets a pack restore the mean totals when reset_flag is 1, and such packs
	 * never count as voiced. res.voiced tells whether speech has started. res.voiceEnded is set
	 * only with isAutoStop, after long silence that follows enough voiced frames.
	 */
	public detectVadRes detect(short[] inbuf, int inlen) 	{
		int islen = 0, istart = 0;
		int detect_voice_temp = 0;
		int packnum = 0;
		int detectLen = 0;
		short[] indata;
		short[] adjusted;
		
		int reset_flag_old = reset_flag  ;
		int seg_sum_old = seg_sum;
		int seg_length_old = seg_length;
		
		indata = merge_data(inbuf,inlen);
		
		detectLen = indata.length;
		adjusted = adjust_data(indata,detectLen);//去均值后的数据只用于vad判断
		
		detectVadRes res = new detectVadRes();
		res.succ = true;
		res.voiceEnded = false;
		
		// Example: 1840 samples, frame_length 400 and frame_shift 160 give 10 frames; with 4
		// frames per pack that is 3 packs of 4, 4 and 2.
		int packnum_total = (detectLen-frame_length+frame_shift)/frame_shift; // 可计算的总帧数
		int packNum = (packnum_total+frame_num_per_pack-1)/frame_num_per_pack;
		istart=0;
		// 逐包用vad识别是否是有效语音，并攒包
		for (int i=0; i<packNum; i++) {
			packnum = packnum_total-frame_num_per_pack*i;
			if (packnum>=frame_num_per_pack)
				packnum = frame_num_per_pack;
			islen = indata.length;
			detect_voice_temp = mvad.detect_voice(adjusted, istart, islen, packnum);//detect_voice_temp表示判断为有声的帧数

			if (reset_flag==1)
			{
				seg_sum = seg_sum_old; 
				seg_length = seg_length_old;
			}
			
			// 3 voiced frames of 4 count as voiced, 2 of 4 do not.
			if (detect_voice_temp*2>packnum && reset_flag==0)//判断为有声的帧数大于一半，则判断为有声
			{
				milstoneIndex.add(curdetectsize*2);
				// Counted in bytes, hence the factor 2.
				voiced_length   =  voiced_length  + frame_shift*packnum*2; 
				unvoiced_num = 0;
				validvoiced_num+=detect_voice_temp;
				if (voiced)
				{
					putOnePack(indata, istart, packnum);
				}
				else {
					voiced = true;
					// Lead-in is added on the first voiced pack, and only if the previous pack was
					// not under reset_flag.
					if (reset_flag_old==0)
						putHeadData(indata,istart);
					putOnePack(indata, istart, packnum);
				}
			}else {
				// After speech starts, silent packs are stored too, so pauses stay in the buffer.
				if (voiced)
				{
					putOnePack(indata, istart, packnum);
				}
				unvoiced_num += packnum;
				milstoneIndex.add(curdetectsize*2); //处于无声状态

				// Fires once while isSet is false, after 117 unvoiced frames since the last voiced
				// pack.
				if (voiced && unvoiced_num>= 117 && !isSet()) {
					setSet(true);
					
					if (validvoiced_num<20)//有效有声帧太少，清空重新开始
					{
						voiced = false;
						// reset() would clear remainLen and unvoiced_num, so both are saved around
						// it; istart is advanced here because continue skips the advance at the
						// loop end.
						int temUnvoiced_num = unvoiced_num;
						istart += packnum*frame_shift;
						int tremainLen = remainLen;
						reset();
						remainLen = tremainLen;
						unvoiced_num = temUnvoiced_num;
						continue;
					}else if(this.isAutoStop){
						res.voiceEnded = true;
						break;
					}
				}
			}
			istart += packnum*frame_shift;

			reset_flag_old = reset_flag;
		}
		res.voiced = voiced;
		this.voiceEnded = res.voiceEnded;
		// Runs on the whole merged input even after an early break.
		reputData(indata);

		return res;
	}

	public void treateInterrupt(){//计算里程碑之间的时长并做平滑处理
		ArrayList durationList = new ArrayList(); //记下第奇偶数个milestone之间的时长
		ArrayList durationList2 = new ArrayList(); //记下平滑后的时长

		//第一步，计算每个时长
		int lastindex = 0;
		for (int i=1; i<milstoneIndex.size();i++)
		{
			int index = (Integer) milstoneIndex.get(i);
			// Only even positions close a duration, measured from the entry before and turned from
			// bytes to seconds; with entries 0 to 4 this pairs (1,2) and (3,4).
			if (i%2==0)
			{
				double duration = (index-lastindex)/(double)bytesPerSecond;
				durationList.add(duration);
				durationList2.add(duration);
			}
			lastindex =  index;
		}
		
		//第二步，平滑处理，对邻近的时长求平均值，刷新进durationList2
		int window = 3;
		int windowTmp = 3;

		// Each value becomes the mean of the raw durations up to three places on either side,
		// clipped at the ends: with 10 durations, position 5 averages 2 to 8 and position 0
		// averages 0 to 3. Reading durationList keeps updated values out of later means.
		for (int i=0; i<durationList2.size();i++)
		{
			if (i>3)
				window = i-3;
			else 
				window = 0;

			if ((durationList2.size()-i-1)>3)
				windowTmp = i+3+1;
			else 
				windowTmp =durationList2.size();
			double totalvalue = 0;
			for (int j=window;j<windowTmp;j++)
			{
				totalvalue+=(Double)durationList.get(j);
			}

			int widthtmp = windowTmp-window;
			if (windowTmp>window)
				totalvalue = totalvalue/widthtmp;
			durationList2.set(i,totalvalue);
		}

		//第三步，比较每个时长与其平滑值的alpha倍
		for (int i=0; i<durationList.size();i++)
		{
			double duration = (Double)durationList.get(i);
			if (duration >= (Double)durationList2.get(i)*alpha)
			{
			}
		}
	}
	
	public int reputData(short[] indata){//保存本次数据中未处理完的尾部，供下次计算使用
		int havebyte = 0;
		// During speech only the part after the last frame shift is kept: 1840 samples with shift
		// 160 keep 240.
		if (voiced)
		{
			int packsReset = (indata.length-frame_length+frame_shift)/frame_shift;
			remainLen = indata.length - packsReset*frame_shift;
			
			int offt = indata.length-remainLen;	
			for (int i=0;i<remainLen;i++)
				remainWav[i] = indata[i+offt];
		}else {
			int avaRemain = remainLen+ indata.length;
			if (indata.length>=headLen)
			{
				remainLen = headLen;
				int off = indata.length-headLen;
				for (int i=0;i<remainLen;i++)
					remainWav[i] = indata[i+off];
			}else if (avaRemain>=headLen)
			{
				int packs = (remainLen-frame_length+frame_shift)/frame_shift;
				// If the total exceeds headLen, keep the needRemain samples just before that
				// prefix and then all of indata, exactly headLen contiguous samples; otherwise
				// append the part of indata after the prefix.
				if ((avaRemain-(remainLen-packs*frame_shift))>headLen)
				{
					int needRemain = headLen-indata.length;
					int off = packs*frame_shift-needRemain;
	        		
					remainLen = 0;
					for (int i=0;i<needRemain;i++)
						remainWav[remainLen++] = remainWav[i+off];
					
					for (int i=indata.length-indata.length;i<indata.length;i++)
						remainWav[remainLen++] = indata[i];
				}else {
					int newoff = remainLen-packs*frame_shift;
					int newRemainLen = indata.length-newoff;
					for (int i=0;i<newRemainLen;i++)
						remainWav[remainLen++] = indata[i+newoff];
				}
			}else{
        		
				// With remainLen 0 nothing was prefixed, so all of indata is appended.
				int packs = (remainLen-frame_length+frame_shift)/frame_shift;
				int newoff = 0;
				if (remainLen!=0)
					newoff = remainLen-packs*frame_shift;
				
				for (int i=0;i<indata.length-newoff;i++)
					remainWav[remainLen++] = indata[i+newoff];
			}
		}
		return havebyte;
	}
	
	void printWav(short[] audio){
		for( int i = 0 ; i < audio.length; i++ ){
			System.out.println(audio[i]);
		}
	}
	
	/**
	 * One shift per frame, so successive packs join without overlap; copying stops silently when
	 * localWavbuffer is full.
	 */
	boolean putOnePack(short[] inBuffer, int start_large , int packnum)
	{
		int outpacklen = frame_shift*packnum;
		for (int i=0;i<outpacklen&&this.curdetectsize<this.localWavbuffer.length;i++)
			localWavbuffer[this.curdetectsize++] = inBuffer[i+start_large];
		return true;
	}
	
	/**
	 * Writes the part of remainWav not copied into this call's data. If nothing has been written
	 * yet, it writes the samples of this call before the pack instead and clears remainLen. Only
	 * that second case returns true.
	 */
	boolean putHeadData(short[] inBuffer, int start_large)
	{
		boolean res = false;
		int outpacklen = 0;
		if (extraLen >= remainLen)
			outpacklen = 0;
		else
			outpacklen =  remainLen-extraLen;// remainWav中未合并进本次数据的部分
		for (int i=0;i<outpacklen;i++)
			localWavbuffer[this.curdetectsize++] = remainWav[i];
		
		if (this.curdetectsize==0)// 上次未在要求的headPackNum范围内找到有效语音头,本次将就
		{
    		for (int i=0;i<start_large;i++)
    			localWavbuffer[this.curdetectsize++] = inBuffer[i];
    		remainLen = 0;
    		
    		res = true;
		}
  	  	
		return res;
	}

	int bytesPerSecond;

	int sampleBit;


	int sampleRate;
	int headPackNum;
	int tailPackNum;

	int frame_length;
	int frame_shift;
	int frame_num_per_pack;
	double adjustment;

	int unvoiced_num;
	int beginindex;
	int endindex;
	double voiceLen;
	boolean voiceEnded;
	int voiced_length; //所有有声length
	/**
	 * Lead-in length in samples; remainWav is allocated at this size.
	 */
	int headLen ;
	short[] remainWav;//上一次计算剩下的数据，用于本次计算；

	private boolean isAutoStop;
	
	/**
	 * Big-endian signed: bytes 0x01, 0x02 give 258; the mask stops the low byte from
	 * sign-extending.
	 */
	public static short getShort(byte[] buf, int begin) {
		short value = (short) ((buf[begin] << 8) | (short) (buf[begin + 1] & 0xff));
		return value;
	}
  	Vad mvad;

  	public class detectVadRes{
  		public boolean succ = false;
  		public boolean voiced = false;
  		public boolean voiceEnded = false;
  	}

  	/**
  	 * Reads the whole file, sized by available(), drops the first 44 bytes as a WAV header and
  	 * returns raw PCM bytes; any exception yields null.
  	 */
  	byte[] loadWavFile(String inwavfile,Integer wavtype){ 
		InputStream fis = null;

		byte[] audio = null;
				
		try {
			fis = new FileInputStream(inwavfile);
			long size = fis.available();
			byte[] audioAll = new byte[(int)size];
			audio = new byte[(int) (size-44)];
			fis.read(audioAll); 
			fis.close();				
			
			// 去掉44字节的wav文件头
			for (int i=0;i<(size-44);i++)
				audio[i] = audioAll[i+44];
					
		} catch ( Exception e ) {
			audio = null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch ( Exception e ) {
			}
		}
		
		return audio;

  	}
}

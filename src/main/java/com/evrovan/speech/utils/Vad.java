/*
 * Energy-based voice activity detection over 16-bit PCM samples. Each frame's log mean-square
 * energy feeds a smoothed level that is compared with a tracked background noise level, and a
 * frame counts as speech when the level exceeds the background by more than threshold.
 * detect_voice walks span frames and sets a reset flag in Detectwav, which decides whether the
 * next call restores the level and background saved at the start of this one. Running totals feed
 * a signal-to-noise estimate.
 */
package com.evrovan.speech.utils;

public class Vad {
    boolean is_speech;

    int frame_length;            // 帧长
    int frame_shift;            // 帧移
    double adjustment;        // how fast background decreases
    double threshold;            // buzz/breathing/keyboard noising threshold
    double min_signal;        // minimal signal level in dB
    double average_number;    // weight of the previous level in the running average

    double level;                // signal level
    double background;        // background noise level
    /**
     * Snapshot of level and background taken at the start of detect_voice, restored by the next
     * call when the reset flag is 1.
     */
    double last_level;
    double last_background;
    boolean begined;

    int speech_frame_num;        // number of frames been identified as speech
    int background_frame_num;        // number of frames been identified as background noise
    double total_speech_level;            // total speech level
    double total_background_level;        // total background noise level

    Detectwav mDetectwav;

    Vad(int frame_length_, int frame_shift_,
               double adjustment_, double threshold_, double min_signal_, double average_number_, Detectwav d) {
        frame_length = frame_length_;
        frame_shift = frame_shift_;
        adjustment = adjustment_;
        threshold = threshold_;
        min_signal = min_signal_;
        average_number = average_number_;
        mDetectwav = d;
        reset();
    }

    /**
     * If zero crossing rate in sub segment is less than threshold,
     * voice maybe not exit in this sub segment.
     *
     * @param s
     * @param seg_begin
     * @param seg_end
     * @return zero crossing rate in sub segment less than threshold
     */

    boolean ZCRInSegment(short[] s, int seg_begin, int seg_end) {

        boolean isZCR = true;
        if (mDetectwav.getSeg_length() == 0 || s == null)
            return isZCR;

        double rate = 0;
        double s1 = 0;
        double s2 = 0;
        int zcr_num = 0;
        int count = 0;
        for (int i = seg_begin; i < seg_end
                && count < frame_length; count++, i++) {
            s2 = s[i];
            if (s1 * s2 < 0) {
                zcr_num++;
            }
            s1 = s2;
        }
        // The count is divided by frame_length, not by the samples examined; with frame_length
        // 400, 9 crossings give 0.0225 and return true, while 10 give exactly 0.025 and return
        // false.
        rate = zcr_num / (double) frame_length;
        if (rate < 0.025)
            isZCR = true;
        else
            isZCR = false;

        return isZCR;
    }


    void classify(short[] s, int begin, int end) {
        double f = log_root_mean_square(s, begin, end);
        // Frames at or below min_signal leave level and background unchanged and are counted as
        // background.
        is_speech = false;

        // noise suppression
        if (f > min_signal) {
            // Running average weighted by average_number: with weight 9, level 40 and f 50, the
            // new level is (360 + 50) / 10 = 41.
            level = begined ? (level * average_number + f) /
                    (average_number + 1) :
                    f;

            // update background noise
            if (f < background) {
                background = f;
            } else if (f > background) {
                background += (f - background) * adjustment;
            }

            if (level < background) {
                level = background;
            }

            is_speech = level - background > threshold;
        }
        begined = true;
        collect_stats(is_speech);
    }

    void collect_stats(boolean speech) {
        if (speech) {
            total_speech_level += level;
            speech_frame_num++;
        } else {
            total_background_level += background;
            background_frame_num++;
        }
    }


    int detect_voice(short[] s, int seg_begin, int seg_end,
                     int span) {

        // A flag of 1 left by the previous call undoes the adaptation that call made; otherwise
        // the current state is saved first.
        if (mDetectwav.getReset_flag() == 1) {
            level = last_level;
            background = last_background;
        } else {
            last_level = level;
            last_background = background;
        }
        int count_speech = 0;
        int count_nonspeech = 0;
        int count_zcr = 0;

        boolean zcr;
        for (int i = 0; i < span; i++) {
            zcr = ZCRInSegment(s, seg_begin, seg_end);
            if (zcr) {
                count_zcr++;
            }

            if (isspeech(s, seg_begin, seg_end)) {
                count_speech++;
            } else {
                count_nonspeech++;
            }
            seg_begin += frame_shift;
        }

        int reset_flag = 0;
        // The flag is set when at least half the frames have few zero crossings, using integer
        // division: with span 5, two such frames are enough.
        if (count_zcr >= (count_nonspeech + count_speech) / 2)
            reset_flag = 1;
        else
            reset_flag = 0;
        mDetectwav.setReset_flag(reset_flag);
        return count_speech;
    }

    double get_snr() {
        // Mean background level minus mean speech level in dB; both frame counts start at 1, so
        // neither division is by zero.
        return total_background_level / background_frame_num
                - total_speech_level / speech_frame_num;
    }

    boolean is_noisy() {
        return get_snr() > -20;
    }


    boolean isspeech(short[] s, int seg_begin, int seg_end) {
        classify(s, seg_begin, seg_end);
        return is_speech;
    }

    double // root mean square
    log_root_mean_square(short[] s, int begin, int end) {


        double n = 0;
        double f = 0;
        int count = 0;
        for (int i = begin; i < end
                && count < frame_length; count++, i++) {
            n += s[i] * s[i];
        }
        n = n / (double) frame_length;

        f = n > 1.0 ? n : 1.0;

        return 10 * Math.log10(f);
    }


    void reset() {
        level = 0;
        // A 16-bit frame cannot exceed about 90 dB, so starting at 300 makes the first frame above
        // min_signal pull background straight down to its own level.
        background = 300;
        last_level = 0;
        last_background = 300;

        begined = false;
        is_speech = false;
        reset_stats();
    }


    void reset_stats() {
        speech_frame_num = background_frame_num = 1;
        total_speech_level = 0;
        total_background_level = 0;
    }
}

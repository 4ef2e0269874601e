/*
 * Picks an audio sample rate from the server's network type: unknown and 3G get the high default
 * rate, and 2G gets the low one.
 */
package com.evrovan.speech.utils;

import com.evrovan.speech.settings.INetworkType;
import com.evrovan.speech.settings.ISampleRate;

public class MappingService {

    public static final int mappingNetToRate(int serverNet) {
        int rate = 0;
        switch (serverNet) {
            case INetworkType.NETWORK_UNKNOW:
            case INetworkType.NETWORK_3G:
                rate = ISampleRate.DEFAULT_HIGH_AUDIO_SAMPLE_RATE;
                break;

            case INetworkType.NETWORK_2G:
                rate = ISampleRate.DEFAULT_LOW_AUDIO_SAMPLE_RATE;
                break;
            // Any other network type yields 0, meaning no rate was chosen.
            default:
                rate = 0;
        }
        return rate;
    }

}

package com.evrovan.speech.utils;

public class MappingService {

    public static final int mappingNetToRate(int serverNet) {
        int rate = 0;
        switch (serverNet) {
            case 0:
            case 3:
                rate = 16000;
                break;

            case 2:
                rate = 8000;
                break;
            default:
                rate = 0;
        }
        return rate;
    }

}

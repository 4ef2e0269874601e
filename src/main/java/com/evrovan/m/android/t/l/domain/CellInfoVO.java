/*
 * Holds one snapshot of cell data: the serving cell location, the neighbouring cell list, the
 * signal strength and an operator code. The constructor cleans the operator code once, and the
 * getters hand back the stored references unchanged.
 */
package com.evrovan.m.android.t.l.domain;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import java.util.List;

/**
 * 邻区基站信息
 */
public class CellInfoVO {

    private CellLocation location;      // 定位基站信息
    private List nbCells;                // 邻区基站信息
    private SignalStrength strength;    // 信号强度,考虑到邻区基站的信号强度未知,因此需要用此变量来表示asu信号
    private String operator;		// 基站网络运营商代码

    /**
     *
     * @param operator	基站网络运营商代码(存在后缀等情况,需要进行过滤)
     * @param strength	访问基站信号强度
     * @param location	定位基站信息
     * @param nbCells	邻区信息Neighboring cells info
     */
    public CellInfoVO(String operator, SignalStrength strength, CellLocation location, List nbCells) {
        super();
        this.operator = formatOperator(operator); // 格式化操作
        this.strength = strength;
        this.location = location;
        this.nbCells = nbCells;
    }

    /**
     * 基站运营商代码处理(例子:460,01,F)
     * @param operator
     * @return 第一个5至6位数字的部分,不存在则返回null
     */
    private String formatOperator(String operator){
    	// 不存在时认为没有基站运营商代码
    	String result = null;
    	// 是否为空判定
    	if(operator != null){
    		// The code splits on commas and keeps the first piece that is made entirely of 5 or 6
    		// digits. Pieces are not trimmed. For example, "46001,F" gives "46001", while " 46001"
    		// and "460,01,F" give null.
    		String[] temp = operator.split(",");
    		for(String str: temp){
    			if(str.matches("\\d{5,6}")){ // 存在5至6位数字
    				result = str;
    				break;
    			}
    		}
    	}
    	return result;
    }

    public CellLocation getLocation() {
        return location;
    }

    public List getNbCells() {
        return nbCells;
    }

    public String getOperator() {
        return operator;
    }

    public SignalStrength getStrength() {
        return strength;
    }

}

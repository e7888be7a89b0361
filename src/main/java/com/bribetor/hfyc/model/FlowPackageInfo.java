/*
 * Serializable record with five public string fields and no accessors, so any caller can read or
 * overwrite them directly; price is text, not a number.
 */
package com.bribetor.hfyc.model;

import java.io.Serializable;

/**
 * 流量包订单信息
 */
public class FlowPackageInfo implements Serializable {
        public String FlowPackageID ;
        public String FlowPackageName ;
        public String FlowPackagePrice ;
        public String FlowPackageOrderID ;
        public String FlowPackageImage ;
}

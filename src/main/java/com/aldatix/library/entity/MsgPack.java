/*
 * Serializable holder for one message: source and target MAC strings, three int fields, a
 * direction flag, an arbitrary payload object and the raw bytes to send. Fields are set and read
 * independently; no method derives sendData from the other fields or checks the two against each
 * other.
 */
package com.aldatix.library.entity;

import java.io.Serializable;

public class MsgPack implements Serializable {

    private static final long serialVersionUID = 1L;

    private String FromMac;
    private String ToMac;
    private int Num;
    private int Info;
    private int Key;
    private int Direction = 0;//0.下发
    private Object MsgData;
    private byte[] sendData;

    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }

    public String getFromMac() {
        return FromMac;
    }

    public void setFromMac(String fromMac) {
        // Only the source MAC is lower-cased, using the default locale, so comparisons with ToMac
        // must allow for case; a null argument throws NullPointerException here.
        FromMac = fromMac.toLowerCase();
    }

    public String getToMac() {
        return ToMac;
    }

    public void setToMac(String toMac) {
        ToMac = toMac;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public int getInfo() {
        return Info;
    }

    public void setInfo(int info) {
        Info = info;
    }

    public int getKey() {
        return Key;
    }

    public void setKey(int key) {
        Key = key;
    }

    public Object getMsgData() {
        return MsgData;
    }

    public void setMsgData(Object msgData) {
        MsgData = msgData;
    }

    public int getDirection() {
        return Direction;
    }

    public void setDirection(int direction) {
        Direction = direction;
    }
}

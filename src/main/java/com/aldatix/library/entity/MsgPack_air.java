/*
 * Serializable bean for one air-conditioner data packet, with an int or String field for each
 * named byte or bit group, plus the device MAC and a raw byte array. The class only stores values:
 * no method packs the fields into sendData or parses sendData into the fields, so the code that
 * builds or reads packets must keep the two in step. No setter checks a range, so an int above 255
 * is kept as given. The class declares no serialVersionUID, so the JVM computes one from the class
 * shape, and adding or removing a field makes copies serialized earlier fail to deserialize.
 */
package com.aldatix.library.entity;

import java.io.Serializable;

/**
 * 空调数据包
 *
 */

public class MsgPack_air implements Serializable {

    /**
     * Device address, stored as given; unlike MsgPack.setFromMac, setMac does not change its case.
     */
    private String mac;
    private int byte0_head;
    private int byte1_type;
    /**
     * Each flag is kept as a full int, so the values 0 and 1 are not enforced; any packing into
     * the single byte 2 happens outside this class.
     */
    private int byte2_bit6_humidifying;//加湿
    private int byte2_bit5_cooling;//制冷
    private int byte2_bit4_Water_purification;//水净化
    private int byte2_bit3_swing;//摆风
    private int byte2_bit2_anion;//雾
    /**
     * The power field and the wind and time-type fields below are Strings, so the callers choose
     * their text form; null is allowed and is the default.
     */
    private String byte2_bit1andbit0_power;//电源
    private String byte3_model_wind_type;//风类型
    private String byte3_model_wind_speed;//风速
    private String byte4_time_type;//预约类型
    /**
     * Hour and minute are separate ints with no range check; for example, 25 and 70 are stored
     * unchanged.
     */
    private int byte7_time_hour;
    private int byte8_time_minute;
    /**
     * The low and high parts are kept in two fields; combining them into one value is left to the
     * caller.
     */
    private int byte9_strainer_low;//滤低
    private int byte10_strainer_hight;//滤高
    private int byte11_temperature;//温度
    private int byte12_humidity;//湿度
    private int byte13_trouble;//故障
    /**
     * Kept apart from byte11_temperature and byte12_humidity; each field has its own getter and
     * setter, and nothing copies one into the other.
     */
    private int byte14_true_temperature;//真实温度
    private int byte15_true_humidity;//真实的湿度
    private int byte16_water_height;//水箱
    private int byte19_end;

    /**
     * Stored by reference: setSendData keeps the caller's array and getSendData returns that same
     * array, so later changes to it show through.
     */
    private byte[] sendData;

    public int getByte0_head() {
        return byte0_head;
    }

    public void setByte0_head(int byte0_head) {
        this.byte0_head = byte0_head;
    }

    public int getByte1_type() {
        return byte1_type;
    }

    public void setByte1_type(int byte1_type) {
        this.byte1_type = byte1_type;
    }

    public int getByte2_bit6_humidifying() {
        return byte2_bit6_humidifying;
    }

    public void setByte2_bit6_humidifying(int byte2_bit6_humidifying) {
        this.byte2_bit6_humidifying = byte2_bit6_humidifying;
    }

    public int getByte2_bit5_cooling() {
        return byte2_bit5_cooling;
    }

    public void setByte2_bit5_cooling(int byte2_bit5_cooling) {
        this.byte2_bit5_cooling = byte2_bit5_cooling;
    }

    public int getByte2_bit4_Water_purification() {
        return byte2_bit4_Water_purification;
    }

    public void setByte2_bit4_Water_purification(int byte2_bit4_Water_purification) {
        this.byte2_bit4_Water_purification = byte2_bit4_Water_purification;
    }

    public int getByte2_bit3_swing() {
        return byte2_bit3_swing;
    }

    public void setByte2_bit3_swing(int byte2_bit3_swing) {
        this.byte2_bit3_swing = byte2_bit3_swing;
    }

    public int getByte2_bit2_anion() {
        return byte2_bit2_anion;
    }

    public void setByte2_bit2_anion(int byte2_bit2_anion) {
        this.byte2_bit2_anion = byte2_bit2_anion;
    }

    public String getByte2_bit1andbit0_power() {
        return byte2_bit1andbit0_power;
    }

    public void setByte2_bit1andbit0_power(String byte2_bit1andbit0_power) {
        this.byte2_bit1andbit0_power = byte2_bit1andbit0_power;
    }

    public String getByte3_model_wind_type() {
        return byte3_model_wind_type;
    }

    public void setByte3_model_wind_type(String byte3_model_wind_type) {
        this.byte3_model_wind_type = byte3_model_wind_type;
    }

    public String getByte3_model_wind_speed() {
        return byte3_model_wind_speed;
    }

    public void setByte3_model_wind_speed(String byte3_model_wind_speed) {
        this.byte3_model_wind_speed = byte3_model_wind_speed;
    }

    public String getByte4_time_type() {
        return byte4_time_type;
    }

    public void setByte4_time_type(String byte4_time_type) {
        this.byte4_time_type = byte4_time_type;
    }

    public int getByte7_time_hour() {
        return byte7_time_hour;
    }

    public void setByte7_time_hour(int byte7_time_hour) {
        this.byte7_time_hour = byte7_time_hour;
    }

    public int getByte8_time_minute() {
        return byte8_time_minute;
    }

    public void setByte8_time_minute(int byte8_time_minute) {
        this.byte8_time_minute = byte8_time_minute;
    }

    public int getByte9_strainer_low() {
        return byte9_strainer_low;
    }

    public void setByte9_strainer_low(int byte9_strainer_low) {
        this.byte9_strainer_low = byte9_strainer_low;
    }

    public int getByte10_strainer_hight() {
        return byte10_strainer_hight;
    }

    public void setByte10_strainer_hight(int byte10_strainer_hight) {
        this.byte10_strainer_hight = byte10_strainer_hight;
    }

    public int getByte11_temperature() {
        return byte11_temperature;
    }

    public void setByte11_temperature(int byte11_temperature) {
        this.byte11_temperature = byte11_temperature;
    }

    public int getByte12_humidity() {
        return byte12_humidity;
    }

    public void setByte12_humidity(int byte12_humidity) {
        this.byte12_humidity = byte12_humidity;
    }

    public int getByte13_trouble() {
        return byte13_trouble;
    }

    public void setByte13_trouble(int byte13_trouble) {
        this.byte13_trouble = byte13_trouble;
    }

    public int getByte14_true_temperature() {
        return byte14_true_temperature;
    }

    public void setByte14_true_temperature(int byte14_true_temperature) {
        this.byte14_true_temperature = byte14_true_temperature;
    }

    public int getByte15_true_humidity() {
        return byte15_true_humidity;
    }

    public void setByte15_true_humidity(int byte15_true_humidity) {
        this.byte15_true_humidity = byte15_true_humidity;
    }

    public int getByte16_water_height() {
        return byte16_water_height;
    }

    public void setByte16_water_height(int byte16_water_height) {
        this.byte16_water_height = byte16_water_height;
    }

    public int getByte19_end() {
        return byte19_end;
    }

    public void setByte19_end(int byte19_end) {
        this.byte19_end = byte19_end;
    }

    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}

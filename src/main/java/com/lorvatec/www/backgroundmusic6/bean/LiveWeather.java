/*
 * Holds the current weather as three strings with plain getters and setters. No value is parsed or
 * checked, so any of them can be null.
 */
package com.lorvatec.www.backgroundmusic6.bean;

/**
 * 实时天气实体
 */
public class LiveWeather {
    /**
     * text is the weather description ("多云"), code the number of its icon under weather_icon/,
     * and temperature the degrees in Celsius, all as the server sends them.
     */
    private String text;
    private String code;
    private String temperature;

    public String getCode() {
        return code;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getText() {
        return text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Carries the lost count and the delay of one receive event. The fields are package-private so
 * NStatisticsManager reads them directly.
 */
package com.lorrolor.statistics;

/**
 * 一次统计的数据
 */
public class NStatisticsBean {
    long receiceMsg_lose;
    long receiceMsg_delay;

    public void setReceiceMsg_lose(long receiceMsg_lose) {
        this.receiceMsg_lose = receiceMsg_lose;
    }

    public void setReceiceMsg_delay(long receiceMsg_delay) {
        this.receiceMsg_delay = receiceMsg_delay;
    }
}

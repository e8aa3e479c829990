/*
 * Run or wait timing figures for a queue: count, mean, standard deviation and an int histogram,
 * readable only through getters.
 */
package com.quabelor.qless.queue;

public class QueueStatistics {

    private double std;
    private int count;
    private double mean;
    private int[] histogram;

    public double getStd() {
        return std;
    }

    public int getCount() {
        return count;
    }

    public double getMean() {
        return mean;
    }

    public int[] getHistogram() {
        return histogram;
    }

}

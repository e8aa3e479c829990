package com.quabelor.reb.client.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * One buffer of a long result list: where it starts, its size, the total and its rows.
 */
public class BufferedResults<T> {

    /**
     * startIndex and bufferSize are write-only here; only totalSize and results can be read back.
     */
    private int startIndex;
    private int bufferSize;
    private int totalSize;
    /**
     * Starts empty; setResults keeps the given list itself, and getResults returns it live.
     */
    private List<T> results = new ArrayList<T>();

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}

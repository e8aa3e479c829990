package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the devices a search finds: its devices, the page count and the total found.
 */
public class DevicesPage {

    /**
     * Starts empty, not null, so a page with nothing found reads as empty; setDevices can still
     * store null.
     */
    private List<Device> devices = new ArrayList<Device>();
    /**
     * Both counts are zero until set.
     */
    private int numberOfPages;
    private int total;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

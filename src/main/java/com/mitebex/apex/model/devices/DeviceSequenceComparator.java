package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.Device;
import java.util.Comparator;

/**
 * Orders a person's devices by their sequence (the order they are tried in).
 */
public class DeviceSequenceComparator implements Comparator<Device> {
    @Override
    public int compare(Device first, Device second) {
        // Integer.compare avoids the overflow that subtracting two sequences could give.
        return Integer.compare(first.getSequence(), second.getSequence());
    }
}

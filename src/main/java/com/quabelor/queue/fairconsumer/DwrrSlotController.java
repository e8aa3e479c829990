/*
 * Registry of slots and their queue names. Slots live in a copy-on-write list, so iterators give a
 * stable snapshot while slots are added or removed. Names live in a plain list used for membership
 * checks and listing. reopen and close act on every slot, go on past failures and rethrow only the
 * last IOException.
 */
package com.quabelor.queue.fairconsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DwrrSlotController {
    private final List<DwrrSlot> slots = new CopyOnWriteArrayList<>();

    /**
     * Kept in step with slots: a name is added only after its slot has started.
     */
    private final List<String> queueNames = new ArrayList<>();

    void reopen() throws IOException {
        Iterator<DwrrSlot> it = getSlotsIterator();
        IOException exception = null;
        while(it.hasNext()) {
            try {
                it.next().start();
            } catch(IOException ex) {
                exception = ex;
            }
        }
        if(exception != null) {
            throw exception;
        }
    }

    /**
     * The slot joins the list before its consumer starts; the name is recorded only if start
     * returns, so hasQueue stays false when the subscribe fails.
     */
    DwrrSlot createSlot(DwrrContext context, String queueName, long quantum) throws IOException {
        DwrrSlot slot = new DwrrSlot(context, queueName, quantum);
        slots.add(slot);
        // start slot
        slot.start();
        queueNames.add(queueName);

        return slot;
    }

    void close() throws IOException {
        Iterator<DwrrSlot> it = getSlotsIterator();
        IOException exception = null;
        while(it.hasNext()) {
            try {
                it.next().stop();
            } catch(IOException ex) {
                exception = ex;
            }
        }
        if(exception != null) {
            throw exception;
        }
    }

    /**
     * The name is dropped first and the slot unlisted before its consumer is stopped, so a stop
     * failure still leaves the queue untracked; only the first slot with a matching name is
     * removed.
     */
    void removeQueue(String queueName) throws IOException {
        queueNames.remove(queueName);
        Iterator<DwrrSlot> it = getSlotsIterator();
        DwrrSlot removedSlot = null;
        while(it.hasNext()) {
            DwrrSlot slot = it.next();
            if(slot.getQueueName().equals(queueName)) {
                removedSlot = slot;
                break;
            }
        }
        if(removedSlot != null) {
            slots.remove(removedSlot);
            removedSlot.stop();
        }
    }

    /**
     * Does nothing for an unknown name.
     */
    void changeQuantum(DwrrContext context, String queueName, int quantum) {
        Iterator<DwrrSlot> it = getSlotsIterator();
        while(it.hasNext()) {
            DwrrSlot slot = it.next();
            if(slot.getQueueName().equals(queueName)) {
                slot.setQuantum(quantum);
                break;
            }
        }
    }

    boolean hasQueue(String queueName) {
        return queueNames.contains(queueName);
    }

    boolean hasSlot(DwrrSlot slot) {
        return slots.contains(slot);
    }

    Iterator<DwrrSlot> getSlotsIterator() {
        return slots.iterator();
    }

    int getSlotsSize() {
        return slots.size();
    }

    /**
     * Read-only view backed by the live list, so later additions show through it.
     */
    List<String> getQueueNames() {
        return Collections.unmodifiableList(queueNames);
    }
}

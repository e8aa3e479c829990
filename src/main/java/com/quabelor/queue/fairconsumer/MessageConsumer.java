package com.quabelor.queue.fairconsumer;

import com.rabbitmq.client.Delivery;

/**
 * Message consumer called by {@link DwrrWork}
 */
public interface MessageConsumer {
    /**
     * NAK maps to nack with the requeue flag, and INLINE_REQUEUE is handed back to the slot with
     * inlineDelay.
     */
    enum Instruction {ACK, NAK, INLINE_REQUEUE}

    final class ProcessingResult {
        private Instruction instruction;
        private long inlineDelay;
        private boolean requeue;
        /**
         * When set false, the handled message is not added to the slot's processed count; the ack
         * or nack still happens.
         */
        private boolean countConsumed = true;

        public static ProcessingResult createAck() {
            return new ProcessingResult(Instruction.ACK);
        }

        public static ProcessingResult createNak(boolean requeue) {
            ProcessingResult result = new ProcessingResult(Instruction.NAK);
            result.requeue = requeue;
            return result;
        }

        /**
         * Only the INLINE_REQUEUE instruction reads inlineDelay.
         */
        public static ProcessingResult createInlineRequeue(long inlineDelay) {
            ProcessingResult result = new ProcessingResult(Instruction.INLINE_REQUEUE);
            result.inlineDelay = inlineDelay;
            return result;
        }

        private ProcessingResult(Instruction instruction) {
            this.instruction = instruction;
        }

        public Instruction getInstruction() {
            return instruction;
        }

        public long getInlineDelay() {
            return inlineDelay;
        }

        public boolean isRequeue() {
            return requeue;
        }

        public boolean isCountConsumed() {
            return countConsumed;
        }

        public void setCountConsumed(boolean countConsumed) {
            this.countConsumed = countConsumed;
        }
    }

    /**
     * Called when message got to consume
     * <p>
     * {@link DwrrWork} acks, nacks or requeues this message according to the returned result.
     * If this method throws an exception, {@link DwrrWork} logs it and acks the message.
     * Before exit this method call, do not hold messages otherwise you may consume a message twice
     *
     * @param queueName The queue name this delivery belongs to
     * @param delivery  Message to consume
     */
    ProcessingResult handleDelivery(String queueName, Delivery delivery);
}

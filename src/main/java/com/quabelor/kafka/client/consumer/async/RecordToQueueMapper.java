package com.quabelor.kafka.client.consumer.async;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import lombok.NonNull;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/** Functional interface for the logic of determining, given a ConsumerRecord and 
 * a List&lt;BlockingQueue&lt;FutureAcknowledgment&lt;K,V&gt;&gt;&gt;, which of the queues in the list
 * the next FutureAcknowledgment object should be added to.
 * <p>In other words, which queue in the List should receive the FutureAcknowledgment of the
 * ConsumerRecord for processing.</p>
 * <p><em>Strategy</em>. In general, an implementation of RecordToQueueMapper will place &quot;like values&quot;
 * records in the same queue.</p>
 * 
 * @param <K> - Topic key type.
 * @param <V> - Topic value type.
 */
@FunctionalInterface
public interface RecordToQueueMapper<K,V> {
    
    /** Determines the blocking queue to which the ConsumerRecord should be added.
     * 
     * @param consumerRecord the ConsumerRecord being received on the 
     *      caller thread which needs to be added to a queue belonging to the 
     *      listOfQueues for async processing
     * @param listOfQueues the list of queues for which the specific 
     *      blocking queue to which the consumerRecord needs to be added will be 
     *      returned
     * @return BlockingQueue<FutureAcknowledgment<K,V>>
     */
    BlockingQueue<FutureAcknowledgment<K,V>> recordToQueue(
            ConsumerRecord<K,V> consumerRecord,
            @NonNull List<BlockingQueue<FutureAcknowledgment<K,V>>> listOfQueues);

}

/*
 * Checks how MessageConsumptionInterceptor wraps a message consumer: it takes the subscriber type
 * from the JMS message, puts the company name in the log4j MDC while the consumer runs, and
 * reports the outcome to the MessageBus. The bus built in setUp appends each call to busCalls, so
 * tests assert the exact order of add, consumed or failed, and remove. invoke drives one
 * consumption and relies on setUp having set the bus and the delays.
 */
package com.mitebex.foundation.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.exceptions.ResourceUnavailableException;
import com.mitebex.foundation.exceptions.UnlimitedRetryException;
import com.mitebex.foundation.log.MetaKeys;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jms.Message;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.MDC;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageConsumptionInterceptorTest {
	/**
	 * Failed entries carry the delay and the retry flag, as in "failed 100 false".
	 */
	private final List<String> busCalls = new ArrayList<>();
	private final MessageConsumptionInterceptor interceptor = new MessageConsumptionInterceptor();
	private final MessageBusMessage message = new MessageBusMessage();

	@BeforeEach
	void setUp() {
		interceptor.setMessageBus(new MessageBus() {
			public void addLocalMessage(MessageBusMessage m) {
				busCalls.add("add");
			}

			public void removeLocalMessage(MessageBusMessage m) {
				busCalls.add("remove");
			}

			public void consumed(MessageBusMessage m) {
				busCalls.add("consumed");
			}

			public void failed(MessageBusMessage m, long delay, boolean unlimitedRetry) {
				busCalls.add("failed " + delay + " " + unlimitedRetry);
			}
		});
		// Distinct delays show which exception rule chose the delay of a failed entry.
		interceptor.setResourceUnavailableExceptionDelay(100);
		interceptor.setUnhandledExceptionDelay(200);
		interceptor.setUnhandledExceptionUnlimitedRetryDelay(300);
		message.setId(7);
		message.setCompanyName("Acme");
	}

	/** Runs the consumer's method (the body) through the interceptor, for a message sent to the given subscriber type. */
	private Object invoke(String subscriberType, Callable<Object> body) throws Throwable {
		// The proxy answers getStringProperty, for any property name, with the subscriber type and
		// every other method with null.
		Message jms = (Message) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Message.class},
				(proxy, method, args) -> method.getName().equals("getStringProperty") ? subscriberType : null);
		Object[] consumerArgs = {message, new MessageWrapper(jms)};
		return interceptor.invoke(new MethodInvocation() {
			public Method getMethod() {
				return null;
			}

			public Object[] getArguments() {
				// The interceptor reads the message and its wrapper from the third invocation
				// argument, an Object array.
				return new Object[] {null, null, consumerArgs};
			}

			public Object proceed() throws Throwable {
				// Checked inside proceed, so it proves the company name is set while the consumer
				// runs.
				assertEquals("Acme", MDC.get(MetaKeys.COMPANY_NAME.toString()));
				return body.call();
			}

			public Object getThis() {
				return null;
			}

			public AccessibleObject getStaticPart() {
				return null;
			}
		});
	}

	@Test
	void consumedMessageIsAcknowledged() throws Throwable {
		assertEquals("done", invoke("CONSUMER", () -> "done"));
		assertEquals(List.of("add", "consumed", "remove"), busCalls);
		// The MDC entry is removed once the consumption ends.
		assertNull(MDC.get(MetaKeys.COMPANY_NAME.toString()));
	}

	@Test
	void failedMessageIsRequeuedWithTheDelayOfItsException() throws Throwable {
		// A swallowed failure makes invoke return null. ResourceUnavailableException maps to 100,
		// another exception to 200, and an UnlimitedRetryException found two causes deep to 300
		// with unlimited retry.
		assertNull(invoke("CONSUMER", () -> {
			throw new ResourceUnavailableException("no provider");
		}));
		invoke("CONSUMER", () -> {
			throw new IllegalStateException("boom");
		});
		invoke("CONSUMER", () -> {
			throw new RuntimeException(new IllegalStateException(new UnlimitedRetryException("again")));
		});
		assertEquals(List.of("add", "failed 100 false", "remove", "add", "failed 200 false", "remove",
				"add", "failed 300 true", "remove"), busCalls);
	}

	@Test
	void consumptionThrowableIsRethrownAndListenerFailureIsDropped() throws Throwable {
		FoundationRuntimeException fatal = new FoundationRuntimeException("fatal", null, true);
		// The fatal exception comes back as the same instance, not wrapped.
		assertSame(fatal, assertThrows(FoundationRuntimeException.class, () -> invoke("CONSUMER", () -> {
			throw fatal;
		})));
		busCalls.clear();
		invoke("LISTENER", () -> {
			throw new IllegalStateException("boom");
		});
		// A listener failure is reported neither as consumed nor as failed, and it is not thrown.
		assertEquals(List.of("add", "remove"), busCalls);
		// An unknown subscriber type fails with IllegalArgumentException naming the type.
		assertTrue(assertThrows(IllegalArgumentException.class, () -> invoke("OTHER", () -> "x")).getMessage().contains("OTHER"));
	}
}

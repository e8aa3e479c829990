/*
 * The kinds of client a source can be.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum SourceType {
	BROWSER,
	IOS,
	ANDROID
}

package com.mitebex.apex.dao;

/**
 * One page of the devices a search finds.
 */
public class DevicesPage {
}

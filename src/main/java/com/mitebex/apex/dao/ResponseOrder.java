package com.mitebex.apex.dao;

/** The order a person's notifications are listed in for responding. */
public enum ResponseOrder {
}

package com.mitebex.apex.model;

/**
 * An image of an organization's image or script icon library.
 */
public class Image {
}

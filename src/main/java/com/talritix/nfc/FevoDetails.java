package com.talritix.nfc;

/**
 * The details of a fevo card. No caller reads a member of it.
 */
public class FevoDetails {
}

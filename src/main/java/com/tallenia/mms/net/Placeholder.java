/*
 * Empty final class that declares no fields or methods.
 */
package com.tallenia.mms.net;

public final class Placeholder
{
}

package com.elsaren.util;

import java.util.Locale;

/**
 * NFC card reading helpers.
 */
public class NfcUtils {

    /**
     * Uppercase hex of the bytes, two digits each, e.g. {0x04, 0xA1} as "04A1".
     */
    public static String bin2hex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Posted on the event bus when a card was scanned, with the card's id in hex.
     */
    public static class OnCardIdScanWasSuccess {
        private final String cardId;

        public OnCardIdScanWasSuccess(String cardId) {
            this.cardId = cardId;
        }

        public String getCardId() {
            return cardId;
        }
    }
}

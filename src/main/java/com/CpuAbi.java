/*
 * Maps a hash string, compared case-insensitively, to a known ABI, falling back to NONE.
 */
package com;

import android.text.TextUtils;

public enum CpuAbi {
    x86("0dd4dbad305ff197a1ea9e6158bd2081d229e70e"),
    ARMv7("871888959ba2f063e18f56272d0d98ae01938ceb"),
    NONE(null);

    private String hash;

    private CpuAbi(String hash) {
        this.hash = hash;
    }

    static CpuAbi fromHash(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            for (CpuAbi abi : CpuAbi.values()) {
                // NONE's null hash never matches, so NONE comes back only through the fallback,
                // including for null or empty input.
                if (hash.equalsIgnoreCase(abi.hash)) {
                    return abi;
                }
            }
        }

        return CpuAbi.NONE;
    }

}

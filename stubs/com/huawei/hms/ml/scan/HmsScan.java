// Stand-in for HMS Scan Kit's scan result (com.huawei.hms.ml.scan.HmsScan): the decoded text.
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {
    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}

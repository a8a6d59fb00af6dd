// Replacement for ResumeInfo (kd.tsc.tsrbs, a sibling module): what the parsing of one resume file gave: its
// status (200 parsed, 500 failed), the stored file, the message and the "label: value" pairs found.
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.ArrayList;
import java.util.List;

public class ResumeInfo {
    private int resultStatus;
    private String fileName;
    private String result;
    private String path;
    private final List<String[]> pairs = new ArrayList<>();

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The label/value pairs in file order; a label may repeat (one experience row each). */
    public List<String[]> getPairs() {
        return pairs;
    }

    /** The first value given for one of the labels, or "". */
    public String value(String... labels) {
        for (String[] pair : pairs) {
            for (String label : labels) {
                if (pair[0].equals(label)) {
                    return pair[1];
                }
            }
        }
        return "";
    }
}

// Replacement for the recruiting base data's MailRecycleCount (kd.tsc.tsrbd, a sibling module): how many resumes
// one mailbox collected.
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

public class MailRecycleCount {
    private final long mailId;
    private final String mailAddress;
    private final String source;
    private final int resumeCount;
    private final String mailStatus;

    public MailRecycleCount(long mailId, String mailAddress, String source, int resumeCount, String mailStatus) {
        this.mailId = mailId;
        this.mailAddress = mailAddress;
        this.source = source;
        this.resumeCount = resumeCount;
        this.mailStatus = mailStatus;
    }

    public long getMailId() {
        return mailId;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getSource() {
        return source;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    public String getMailStatus() {
        return mailStatus;
    }
}

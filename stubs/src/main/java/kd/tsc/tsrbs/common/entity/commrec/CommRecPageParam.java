// Replacement for the recruiting base service's CommRecPageParam (kd.tsc.tsrbs, a sibling module): the parameters
// of the communication-record form tsrbs_commrec_form, handed on as JSON.
package kd.tsc.tsrbs.common.entity.commrec;

public class CommRecPageParam {
    private String pageOpenType;
    private String commrecId;
    private String followTaskId;
    private String openTabPage;
    private String businessId;
    private String businessType;
    private String sysMessagePageId;
    private String businessAddUrlInfo;
    private String appFileName;

    public String getPageOpenType() {
        return pageOpenType;
    }

    public void setPageOpenType(String pageOpenType) {
        this.pageOpenType = pageOpenType;
    }

    public String getCommrecId() {
        return commrecId;
    }

    public void setCommrecId(String commrecId) {
        this.commrecId = commrecId;
    }

    public String getFollowTaskId() {
        return followTaskId;
    }

    public void setFollowTaskId(String followTaskId) {
        this.followTaskId = followTaskId;
    }

    public String getOpenTabPage() {
        return openTabPage;
    }

    public void setOpenTabPage(String openTabPage) {
        this.openTabPage = openTabPage;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getSysMessagePageId() {
        return sysMessagePageId;
    }

    public void setSysMessagePageId(String sysMessagePageId) {
        this.sysMessagePageId = sysMessagePageId;
    }

    public String getBusinessAddUrlInfo() {
        return businessAddUrlInfo;
    }

    public void setBusinessAddUrlInfo(String businessAddUrlInfo) {
        this.businessAddUrlInfo = businessAddUrlInfo;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }
}

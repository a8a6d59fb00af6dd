/*
 * Shows two trace record counts for one standard resume, computed by the helper with offsets -1
 * and -3 against the current time and written into two labels. Whether merged resumes are counted
 * follows the list form's toggle. That toggle is read from the list's page cache, found via the
 * page id the parent caches under "tracerecordlist". Without that id or cached value the counts
 * use false.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.tracerecord;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tstpm.business.domain.tracerecord.service.TraceRecordHelper;

import org.apache.commons.lang.StringUtils;

public class TraceStatisticsEditPlugin extends HRDataBaseEdit {

    private static final Log                LOGGER            = LogFactory.getLog(TraceStatisticsEditPlugin.class);

    private TraceRecordHelper               traceRecordHelper = TraceRecordHelper.getInstance();

    @Override
    public void afterCreateNewData(EventObject event) {

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("TraceStatisticsEditPlugin.afterCreateNewData.Map:{}", SerializationUtils.toJsonString(customParams));
        if (customParams.size() > 0) {

            // Taken once so both counts share the same reference time.
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            long stdrsmId = Long.parseLong(customParams.get("id").toString());

            IFormView parentView = this.getView().getParentView();
            String tracerecordlist = parentView.getPageCache().get("tracerecordlist");
            // Stays false when the parent has no list page id or the list has not cached
            // "switchbtn" yet.
            Boolean switchbtn = false;
            if(StringUtils.isNotEmpty(tracerecordlist)){
                IPageCache pageCache = parentView.getView(tracerecordlist).getPageCache();
                if(StringUtils.isNotEmpty(pageCache.get("switchbtn"))){
                    switchbtn = Boolean.parseBoolean(pageCache.get("switchbtn"));
                }
            }

            // The filter is built afresh for each count, with the same resume id and toggle, so
            // only the offset differs between the two queries.
            int oneCount = traceRecordHelper.queryTraceRecordCount(-1, traceRecordHelper.getNewQFilter(stdrsmId,switchbtn), now);
            int threeCount = traceRecordHelper.queryTraceRecordCount(-3, traceRecordHelper.getNewQFilter(stdrsmId,switchbtn), now);

            Label oneLabel = this.getView().getControl("onecount");
            oneLabel.setText("" + oneCount);
            // Control keys must match the form exactly, including the mixed case of "threeCount"
            // against "onecount".
            Label threeLabel = this.getView().getControl("threeCount");
            threeLabel.setText("" + threeCount);
        }
    }
}

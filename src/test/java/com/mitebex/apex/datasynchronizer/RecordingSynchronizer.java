package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.datasynchronizer.processor.CompanySynchronizer;
import com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.processor.Synchronizer;
import com.mitebex.apex.datasynchronizer.processor.TableSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.EnterprisePasswordFieldSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.services.view.EpicJobService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test synchronizer: keeps the configuration it was built with and has the tables "user", "fax"
 * and "voice_ivr"; processing counts one synchronized row per remaining table.
 */
public class RecordingSynchronizer implements Synchronizer {
    static RecordingSynchronizer last;
    static boolean reportNothing;

    final String configuration;
    final EnterprisePasswordFieldSynchronizerImpl webPassword = new EnterprisePasswordFieldSynchronizerImpl();
    final List<TableSynchronizer> tables = new ArrayList<>();
    private final ReportKeeper reportKeeper = new ReportKeeper();

    public RecordingSynchronizer(String configuration) {
        this.configuration = configuration;
        EnterpriseRowSynchronizerImpl userRows = new EnterpriseRowSynchronizerImpl();
        userRows.getFieldSynchronizers().put("web_password", webPassword);
        for (String name : new String[] {"user", "fax", "voice_ivr"}) {
            tables.add(new TableSynchronizer() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public EnterpriseRowSynchronizerImpl getRowSynchronizer() {
                    return userRows;
                }
            });
        }
        last = this;
    }

    @Override
    public Map<String, CompanySynchronizer> getCompanySynchronizers() {
        CompanySynchronizer company = () -> tables;
        return Collections.singletonMap("Acme", company);
    }

    @Override
    public Set<ReportKeeper> getReportKeepers() {
        return reportNothing ? Collections.emptySet() : new HashSet<>(Collections.singleton(reportKeeper));
    }

    @Override
    public void setDataSynchronizerLogManager(DataSynchronizerLogManager dataSynchronizerLogManager) {
    }

    @Override
    public void process() {
        for (TableSynchronizer table : tables) {
            reportKeeper.getTableSummaryReport(table.getName()).countSuccess();
        }
    }

    Collection<String> tableNames() {
        List<String> names = new ArrayList<>();
        tables.forEach(t -> names.add(t.getName()));
        return names;
    }

    public static class NoEpicJobService implements EpicJobService {
    }
}

/*
 * Follows one company's settings node as live data; the id setter re-points the reference only for
 * a new, non-null id.
 */
package co.fenlafen.android.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.CompanySettings;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

/**
 * One company's settings, live.
 */
public class CompanySettingModel extends ViewModel {
    private final FirebaseLiveData<CompanySettings> settings = new FirebaseLiveData<>(CompanySettings.class, true);
    public final LiveData<CompanySettings> companySettingsLiveData = settings;
    private String companyId;

    public void setCompanyId(String companyId) {
        // A repeated id returns early, so the node is not re-attached, and null keeps the previous
        // company.
        if (companyId == null || companyId.equals(this.companyId)) return;
        this.companyId = companyId;
        settings.setRef(Services.get().getUserService().getCompanySettingsRef(companyId));
    }
}

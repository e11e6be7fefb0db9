package co.fenlafen.android.service;

import co.fenlafen.android.isports.ISports;
import co.fenlafen.android.model.EdgeApiData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The football schedule of the company's teams, from the app's server.
 */
public interface ISportsService {
    @GET("isports/football/schedule")
    Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballSchedule();
}

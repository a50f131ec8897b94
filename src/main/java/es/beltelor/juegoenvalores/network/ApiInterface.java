/*
 * Declares every server call as a Retrofit method: GET endpoints take ids or text as query
 * parameters, and POST endpoints send form-encoded fields. Each method returns a Call that does
 * nothing until it is executed or enqueued, and the reply body is parsed by Gson into the model
 * type named in the generic parameter. Paths are relative and resolve against the client's base
 * URL, and a leading slash would drop the base path. Some paths end in a slash and others do not,
 * and the server receives them exactly as written. Cookies set by any reply, such as login, are
 * kept by the client's cookie jar and sent on later calls.
 */
package es.beltelor.juegoenvalores.network;

import es.beltelor.juegoenvalores.model.CategoryResponse;
import es.beltelor.juegoenvalores.model.CompetitionResponse;
import es.beltelor.juegoenvalores.model.DayResponse;
import es.beltelor.juegoenvalores.model.FavouriteCompetitionResponse;
import es.beltelor.juegoenvalores.model.FavouriteTeamResponse;
import es.beltelor.juegoenvalores.model.FederationResponse;
import es.beltelor.juegoenvalores.model.FillCoachRecordResponse;
import es.beltelor.juegoenvalores.model.FillRefereeRecordResponse;
import es.beltelor.juegoenvalores.model.FillStandRecordResponse;
import es.beltelor.juegoenvalores.model.FillStandTutorRecordResponse;
import es.beltelor.juegoenvalores.model.LoginResponse;
import es.beltelor.juegoenvalores.model.MatchDetailsResponse;
import es.beltelor.juegoenvalores.model.MatchResponse;
import es.beltelor.juegoenvalores.model.PendingMatchResponse;
import es.beltelor.juegoenvalores.model.RefereeRecordResponse;
import es.beltelor.juegoenvalores.model.RegisterResponse;
import es.beltelor.juegoenvalores.model.SportResponse;
import es.beltelor.juegoenvalores.model.StatusResponse;
import es.beltelor.juegoenvalores.model.SubcategoryResponse;
import es.beltelor.juegoenvalores.model.TeamResponse;
import es.beltelor.juegoenvalores.model.ToggleFavouriteTeamResponse;
import es.beltelor.juegoenvalores.model.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * ApiInterface
 * Interfaz para la API
 */

public interface ApiInterface {

    /**
     * Start of the selection chain: sports, then federations, categories, subcategories or
     * competitions, each filtered by the pk chosen one step earlier.
     */
    @GET("get_sports")
    Call<List<SportResponse>> getSports();
    /**
     * Filters by sport_id; for example, getFederations(3) requests get_federations?sport_id=3.
     */
    @GET("get_federations")
    Call<List<FederationResponse>> getFederations(@Query("sport_id") long sportId);
    /**
     * Takes a federation id, and each CategoryResponse says whether subcategories exist.
     */
    @GET("get_categories")
    Call<List<CategoryResponse>> getCategories(@Query("federation_id") long federation_id);
    /**
     * Takes the same category_id parameter as getCompetitions but calls a different path.
     */
    @GET("get_subcategories")
    Call<List<SubcategoryResponse>> getSubcategories(@Query("category_id") long category_id);
    /**
     * Lists the competitions for one category_id.
     */
    @GET("get_competitions")
    Call<List<CompetitionResponse>> getCompetitions(@Query("category_id") long category_id);
    /**
     * The method name differs from the path: it fetches get_standings rows as TeamResponse.
     */
    @GET("get_standings")
    Call<List<TeamResponse>> getTeams(@Query("competition_id") long competition_id);
    /**
     * Sends only competition_id; the overload below also sends day.
     */
    @GET("get_matches")
    Call<List<MatchResponse>> getMatches(@Query("competition_id") long competition_id);
    /**
     * Adds the day; for example, (7, 3) requests get_matches?competition_id=7&day=3.
     */
    @GET("get_matches")
    Call<List<MatchResponse>> getMatches(@Query("competition_id") long competition_id, @Query("day") long day);
    /**
     * Sends no parameters, so the result can depend only on the path and the cookies sent.
     */
    @GET("get_favourite_competitions/")
    Call<List<FavouriteCompetitionResponse>> getFavouriteCompetitions();
    /**
     * Sends no parameters, and the reply holds only the pk, model label and name of each entry.
     */
    @GET("get_favourite_teams/")
    Call<List<FavouriteTeamResponse>> getFavouriteTeams();

    /**
     * Calls new_get_days rather than a get_days path, and returns one object, not a list.
     */
    @GET("new_get_days")
    Call<DayResponse> getDays(@Query("competition_id") long competition_id);
    /**
     * Returns a single MatchDetailsResponse object rather than a list.
     */
    @GET("get_match_details")
    Call<MatchDetailsResponse> getMatchDetails(@Query("match_id") long match_id);

    /**
     * Posts a referee's form with 27 positional arguments: match_id, the two scores, twelve
     * ratings, two handshakes and ten flags. Swapping two ints or two booleans by mistake still
     * compiles, so the caller's order must follow these names. Local values always come before
     * away values. Booleans are sent as the text true or false. Field names drop the referee_
     * prefix used in RefereeRecordResponseFields.
     */
    @FormUrlEncoded
    @POST("fill_referee_record/")
    Call<FillRefereeRecordResponse> fillRefereeRecord(
            @Field("match_id") long match_id,
            @Field("local_score") int local_score, @Field("away_score") int away_score,
            /* referee_local_* */
            @Field("local_coach_support") int local_coach_support,
            @Field("local_technical_instructions") int local_technical_instructions,
            @Field("local_respect_referee") int local_respect_referee,
            /* referee_away_* */
            @Field("away_coach_support") int away_coach_support,
            @Field("away_technical_instructions") int away_technical_instructions,
            @Field("away_respect_referee") int away_respect_referee,
            /* referee_local_stand_* */
            @Field("local_stand_support") int local_stand_support,
            @Field("local_stand_respect") int local_stand_respect,
            @Field("local_stand_respect_referee") int local_stand_respect_referee,
            /* referee_away_stand_* */
            @Field("away_stand_support") int away_stand_support,
            @Field("away_stand_respect") int away_stand_respect,
            @Field("away_stand_respect_referee") int away_stand_respect_referee,
            /* referee_*_handshake */
            @Field("initial_handshake") boolean initial_handshake, @Field("final_handshake") boolean final_handshake,
           /* referee_local_* */
            @Field("local_punctuality") boolean local_punctuality, @Field("local_num_players") boolean local_num_players,
            @Field("home_team_attitude_own") boolean home_team_attitude_own, @Field("home_team_attitude_rival") boolean home_team_attitude_rival,
            @Field("home_team_accept_referee") boolean home_team_accept_referee,
           /* Referee_away_* */
            @Field("away_punctuality") boolean away_punctuality, @Field("away_num_players") boolean away_num_players,
            @Field("away_team_attitude_own") boolean away_team_attitude_own, @Field("away_team_attitude_rival") boolean away_team_attitude_rival,
            @Field("away_team_accept_referee") boolean away_team_accept_referee);

    /**
     * Sends three integer ratings for one match and, unlike fillStandRecord, no team_id.
     */
    @FormUrlEncoded
    @POST("fill_stand_tutor_record/")
    Call<FillStandTutorRecordResponse> fillStandTutorRecord(
            @Field("match_id") long match_id,
            @Field("team_support") int team_support,
            @Field("away_team_respect") int away_team_respect,
            @Field("referee_respect") int referee_respect);
    /**
     * Needs team_id along with match_id; the two handshake booleans are sent as true or false.
     */
    @FormUrlEncoded
    @POST("fill_stand_record/")
    Call<FillStandRecordResponse> fillStandRecord(
            @Field("match_id") long match_id,
            @Field("team_id") long team_id,
            @Field("rival_initial_handshake") boolean rival_initial_handshake,
            @Field("rival_final_handshake") boolean rival_final_handshake,
            @Field("rival_referee_respect") int rival_referee_respect,
            @Field("rival_support") int rival_support);
    /**
     * Sends eight fields in order: match_id, three rival-coach ints, two handshake booleans, then
     * two rival-team ints.
     */
    @FormUrlEncoded
    @POST("fill_coach_record/")
    Call<FillCoachRecordResponse> fillCoachRecord(
            @Field("match_id") long match_id,
            @Field("rival_coach_players_support") int rival_coach_players_support,
            @Field("rival_coach_technical_instructions") int rival_coach_technical_instructions,
            @Field("rival_coach_referee_support") int rival_coach_referee_support,
            @Field("rival_team_initial_handshake") boolean rival_team_initial_handshake,
            @Field("rival_team_final_handshake") boolean rival_team_final_handshake,
            @Field("rival_team_referee_respect") int rival_team_referee_respect,
            @Field("rival_team_support") int rival_team_support);

    /**
     * Reads back one match's referee record as a single object.
     */
    @GET("get_referee_record")
    Call<RefereeRecordResponse> getRefereeRecord(@Query("match_id") long match_id);
    /**
     * A GET that asks the server to assign a referee to match_id; the reply is only a status and
     * an error message.
     */
    @GET("auto_assign_referee/")
    Call<StatusResponse> assignReferee(@Query("match_id") long match_id);
    /**
     * A GET that reverses the assignment for match_id, and the reply has the same status shape.
     */
    @GET("unassign_referee/")
    Call<StatusResponse> unassignReferee(@Query("match_id") long match_id);
    /**
     * The email travels in the query string, and Retrofit URL-encodes it.
     */
    @GET("recover_password/")
    Call<StatusResponse> recoverPassword(@Query("email") String email);
    /**
     * Sends the old password, the new one and its repetition as old_p, new_p and new_p_2.
     */
    @FormUrlEncoded
    @POST("user_change_password/")
    Call<StatusResponse> changePassword(
            @Field("old_p") String oldPassword,
            @Field("new_p") String newPassword,
            @Field("new_p_2") String confirmPassword);

    /**
     * Sends four form fields, including a device_id the caller supplies.
     */
    @FormUrlEncoded
    @POST("register/")
    Call<RegisterResponse> register(@Field("username") String username, @Field("password") String password, @Field("email") String email, @Field("device_id") String device_id);
    /**
     * On success, cookies the server sets are kept by the client's cookie jar, and the reply also
     * carries the role and favourite teams.
     */
    @FormUrlEncoded
    @POST("login/")
    Call<LoginResponse> login(@Field("username") String username, @Field("password") String password);
    /**
     * A GET with no parameters, so it relies only on the cookies the client sends.
     */
    @GET("logout/")
    Call<StatusResponse> logout();

    /**
     * The free-text search is passed as q and URL-encoded by Retrofit.
     */
    @GET("search_users/")
    Call<List<UserResponse>> searchUsers(@Query("q") String query);

    /**
     * Adds one team by team_id, and the reply includes the favourite_teams list.
     */
    @GET("set_favourite_team")
    Call<ToggleFavouriteTeamResponse> setFavouriteTeam(@Query("team_id") long team_id);

    /**
     * Removes one team by team_id, and the reply has the same shape as setFavouriteTeam.
     */
    @GET("unset_favourite_team")
    Call<ToggleFavouriteTeamResponse> unsetFavouriteTeam(@Query("team_id") long team_id);

    /**
     * A GET that marks the match as cancelled and returns only a status.
     */
    @GET("cancel_match/")
    Call<StatusResponse> cancelMatch(@Query("match_id") long match_id);
    /**
     * A GET that undoes cancelMatch for the same match_id.
     */
    @GET("uncancel_match/")
    Call<StatusResponse> uncancelMatch(@Query("match_id") long match_id);

    /**
     * Sends no parameters, so which matches come back depends only on the cookies sent.
     */
    @GET("referee_get_next_matches")
    Call<List<PendingMatchResponse>> getPendingMatches();
}

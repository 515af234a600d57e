/*
 * POST calls for the older ticket endpoints: listing, types, themes, form fields, creation,
 * history and comments. Lookups send the caller's Auth as the JSON body and put their selectors in
 * query parameters.
 */
package com.elsaren.network;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.TicketForm;
import com.elsaren.model.profile.TicketLog;
import com.elsaren.model.response.TicketsResponse;
import com.elsaren.network.request.TicketCommentRequest;
import com.elsaren.network.request.TicketCreationRequest;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface TicketsApi {
    /**
     * Query arguments are boxed and may be null, and Retrofit then omits them, so getTickets(null,
     * auth) posts to /getTickets with no all parameter.
     */
    @POST("/getTickets")
    TicketsResponse.Tickets getTickets(@Query("all") Boolean needAll, @Body Auth auth);

    @POST("/getTicketTypes")
    TicketsResponse.Types getTicketTypes(@Body Auth auth);

    @POST("/getTicketThemes")
    TicketsResponse.Themes getTicketThemes(@Query("type") String type, @Query("withdraw") Boolean withdraw, @Body Auth auth);

    @POST("/getTicketFields")
    TicketForm getTicketFields(@Query("theme") String theme, @Body Auth auth);

    @POST("/createTicket")
    TicketForm createTicket(@Body TicketCreationRequest.Body requestBody);

    @POST("/getTicketLog")
    TicketLog getTicketLog(@Query("ticketId") Long ticketId, @Body Auth auth);

    @POST("/commentTicket")
    TicketCommentRequest.Response commentTicket(@Query("ticketId") Long ticketId, @Body TicketCommentRequest.Body requestBody);
}

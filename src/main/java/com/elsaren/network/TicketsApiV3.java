/*
 * POST calls for the version 3 ticket endpoints, each under a {type} path segment. They filter and
 * load tickets, add comments, browse subjects to build a request form, post, resume or close
 * tickets, and move files. Most calls send a SimpleRequestBody. Form and comment posts take a
 * free-form map of field names to values, so the caller alone sets their JSON shape.
 */
package com.elsaren.network;

import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketDetails;
import com.elsaren.model.profile.tickets.TicketFileResponse;
import com.elsaren.model.profile.tickets.TicketList;
import com.elsaren.model.profile.tickets.TicketPostCommentResponse;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.elsaren.network.request.tickets.TicketFileUploadRequest;
import com.elsaren.network.request.tickets.TicketFilterBody;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface TicketsApiV3 {

    /**
     * Методы для получения списка тикетов
     */

    @POST("/api/v3/ticket/{type}/filter")
    public TicketList getTickets(@Path("type") String type, @Body TicketFilterBody filter);

    /**
     * Retrofit binds arguments by annotation, not by position, so putting the body before the
     * ticketId path argument does not change the request.
     */
    @POST("/api/v3/ticket/{type}/{ticketId}/load")
    public TicketDetails getDetails(@Path("type") String type, @Body SimpleRequestBody body, @Path("ticketId") long ticketId);

    @POST("/api/v3/ticket/{type}/{ticketId}/comment")
    public TicketPostCommentResponse postComment(@Path("type") String type, @Body Map<String, Object> body, @Path("ticketId") long ticketId);



    /*
    * Методы для получения тем тикетов для создания заявки
    */

    @POST("/api/v3/ticket/{type}/subject/load")
    public TicketCatalog getBaseThemes(@Path("type") String type, @Body SimpleRequestBody body);

    @POST("/api/v3/ticket/{type}/subject/{subjectId}/load")
    public TicketCatalog getThemesBySubject(@Path("type") String type, @Body SimpleRequestBody body, @Path("subjectId") String subjectID);

    @POST("/api/v3/ticket/{type}/post")
    public TicketPostFormResponse postForm(@Path("type") String type, @Body Map<String, Object> body);

    @POST("/api/v3/ticket/{type}/{ticketId}/resume")
    public TicketCatalog resumeDraft(@Path("type") String type, @Path("ticketId") long ticketId, @Body SimpleRequestBody body);

    @POST("/api/v3/ticket/{type}/{ticketId}/close")
    public TicketPostFormResponse closeTicket(@Path("type") String type, @Path("ticketId") long ticketId, @Body SimpleRequestBody body);

    /**
     * With encode = false the path is inserted verbatim, slashes included, so the caller supplies
     * a whole relative path that may span several segments. performAction uses the same template
     * and differs only in sending a SimpleRequestBody instead of a map.
     */
    @POST("/{path}")
    public TicketPostFormResponse postFormByPath(@Path(value = "path", encode = false) String path, @Body Map<String, Object> body);

    @POST("/{path}")
    public TicketPostFormResponse performAction(@Path(value = "path", encode = false) String path, @Body SimpleRequestBody body);


    /**
     * Методы для работы с файлами внутри тикета
     */
    @POST("/api/v3/ticket/{type}/file/upload")
    public TicketCatalog uploadFile(@Path("type") String type, @Body TicketFileUploadRequest.Body body);


    /**
     * fileId is a primitive long, so a file id is always present in the path.
     */
    @POST("/api/v3/ticket/{type}/file/{fileId}/load")
    public TicketFileResponse downloadFile(@Path("type") String type, @Path("fileId") long fileId, @Body SimpleRequestBody body);

}

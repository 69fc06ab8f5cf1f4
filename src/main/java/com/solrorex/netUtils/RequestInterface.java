/*
 * Declares the Retrofit contract for the app's backend. Each method maps to a POST on one of
 * several PHP paths. A fixed query string is built into the annotation, and per-call values are
 * appended as query parameters. Callers get an implementation from
 * RetrofitClient.getClient().create(RequestInterface.class) and then run the returned call, as the
 * terms fragment does with getTermsCondition. Every method but one returns Call<ResponseBody>, so
 * JSON parsing is left to the caller. Many operations come as overloads on the same path that add
 * date-range or ul/ll parameters.
 */
package com.solrorex.netUtils;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RequestInterface {
    /**
     * Interface fields are implicitly public static final. Their values are compile-time
     * constants, which is what allows them to be concatenated inside annotation values.
     */
    String secure_field = "key";
    /**
     * This value is built into the path of every request below as the value of the key parameter,
     * so changing it changes all of them at once.
     */
    String secure_value = "YOUR_API_KEY";

    //POST Requests goes here
    @FormUrlEncoded
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=1&type=Android")
    Call<ResponseBody> LoginUser(@Query("email") String email,
                                 @Field("password") String password,
                                 @Query("imei") String imei,
                                 @Query("refreshToken") String refreshToken
    );

    /**
     * Sends only the fixed s=48 pair, with no type or user_type marker and no per-call parameters.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=48")
    Call<ResponseBody> CheckVersion();

    @POST("service_genral.php?" + secure_field + "=" + secure_value + "&s=34&type=Android")
    Call<ResponseBody> getCategory(@Query("cuid") String cuid,
                                   @Query("cbid") String cbid
    );

    /**
     * Both getCreditNote overloads hit the same path and s value. This one sends no ul or ll at
     * all, rather than default numbers.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=56&type=Android")
    Call<ResponseBody> getCreditNote(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("to_date") String to_date,
                                     @Query("from_date") String from_date
    );

    /**
     * The int values are sent as decimal text, so ul 20 and ll 0 end the URL with
     * ...&from_date=<from>&ul=20&ll=0.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=56&type=Android")
    Call<ResponseBody> getCreditNote(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("to_date") String to_date,
                                     @Query("from_date") String from_date,
                                     @Query("ul") int ul,
                                     @Query("ll") int ll
    );

    /**
     * This overload takes from_date before to_date, while the six-argument one below takes to_date
     * first. Arguments are positional, so a caller switching overloads must reorder its dates or
     * the names swap.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=53&type=Android")
    Call<ResponseBody> getDispatches(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("from_date") String from_date,
                                     @Query("to_date") String to_date
    );

    /**
     * Takes to_date before from_date, the reverse of the four-argument overload above.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=53&type=Android")
    Call<ResponseBody> getDispatches(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("to_date") String to_date,
                                     @Query("from_date") String from_date,
                                     @Query("ul") int ul,
                                     @Query("ll") int ll
    );

    /**
     * Same ordering split as getDispatches: this overload takes from_date first, and the paging
     * overload below takes to_date first.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=57&type=Android")
    Call<ResponseBody> getRepoVisits(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("from_date") String from_date,
                                     @Query("to_date") String to_date
    );

    /**
     * Takes to_date before from_date, the reverse of the four-argument overload above.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=57&type=Android")
    Call<ResponseBody> getRepoVisits(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("to_date") String to_date,
                                     @Query("from_date") String from_date,
                                     @Query("ul") int ul,
                                     @Query("ll") int ll
    );

    /**
     * Both getInvoices overloads take to_date before from_date, so they share one argument order.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=55&type=Android")
    Call<ResponseBody> getInvoices(@Query("cuid") String cuid,
                                   @Query("cbid") String cbid,
                                   @Query("to_date") String to_date,
                                   @Query("from_date") String from_date
    );

    /**
     * Adds ul and ll to the same request as the four-argument form, as int values sent as decimal
     * text.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=55&type=Android")
    Call<ResponseBody> getInvoices(@Query("cuid") String cuid,
                                   @Query("cbid") String cbid,
                                   @Query("to_date") String to_date,
                                   @Query("from_date") String from_date,
                                   @Query("ul") int ul,
                                   @Query("ll") int ll
    );

    /**
     * Marks the platform with user_type=android instead of the type=Android used by most methods
     * here; the server sees a different parameter name.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=81&user_type=android")
    Call<ResponseBody> getDashboard(@Query("cuid") String cuid,
                                    @Query("cbid") String cbid
    );

    /**
     * Same cuid and cbid pair as getDashboard, also tagged user_type=android, but with its own s
     * value.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=80&user_type=android")
    Call<ResponseBody> getCartCount(@Query("cuid") String cuid,
                                    @Query("cbid") String cbid
    );

    /**
     * Sends cuid and aid only. The overload below adds a date range on the same s value.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=43&type=Android")
    Call<ResponseBody> getAccount(@Query("cuid") String cuid,
                                  @Query("aid") String aid
    );

    /**
     * The dates follow cuid and aid, with to_date before from_date.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=43&type=Android")
    Call<ResponseBody> getAccount(@Query("cuid") String cuid,
                                  @Query("aid") String aid,
                                  @Query("to_date") String to_date,
                                  @Query("from_date") String from_date
    );

    /**
     * Puts aid last, after the dates, unlike getAccount, which takes it second.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=25&type=Android")
    Call<ResponseBody> generateFile(@Query("cuid") String cuid,
                                    @Query("to_date") String to_date,
                                    @Query("from_date") String from_date,
                                    @Query("aid") String aid
    );

    /**
     * Both getNotification overloads use service_general.php, not the service_customer.php of most
     * customer calls.
     */
    @POST("service_general.php?" + secure_field + "=" + secure_value + "&s=24&type=Android")
    Call<ResponseBody> getNotification(@Query("cuid") String cuid
    );

    /**
     * Adds ul and ll after cuid.
     */
    @POST("service_general.php?" + secure_field + "=" + secure_value + "&s=24&type=Android")
    Call<ResponseBody> getNotification(@Query("cuid") String cuid,
                                       @Query("ul") int ul,
                                       @Query("ll") int ll
    );

    /**
     * Uses service_general.php with s=27. getDispatchdetailInfo below reaches service_customer.php
     * with only dispatch_id.
     */
    @POST("service_general.php?" + secure_field + "=" + secure_value + "&s=27&type=Android")
    Call<ResponseBody> getDispatchdetail(@Query("cuid") String cuid,
                                         @Query("dispatch_id") String dispatch_id
    );

    /**
     * A single cuid parameter on s=9.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=9&type=Android")
    Call<ResponseBody> getcustomerDetail(@Query("cuid") String cuid
    );

    /**
     * Uses the service_cart.php path, keyed by cuid and order_id.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=7&type=Android")
    Call<ResponseBody> getOrderdetail(@Query("cuid") String cuid,
                                      @Query("order_id") String order_id
    );

    /**
     * Needs only dispatch_id, with no customer id.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=54&type=Android")
    Call<ResponseBody> getDispatchdetailInfo(@Query("dispatch_id") String dispatch_id
    );

    /**
     * One cuid per request, with no date range or paging.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=6&type=Android")
    Call<ResponseBody> getCustomerOrderHistory(@Query("cuid") String cuid
    );

    /**
     * Keyed by eid rather than cuid, and tagged user_type=android.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=59&user_type=android")
    Call<ResponseBody> getAllCustomer(@Query("eid") String eid
    );

    /**
     * Sends no type or user_type marker. remarks and item go into the URL, so Retrofit URL-encodes
     * them and the caller must already have turned item into a string.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=60")
    Call<ResponseBody> placeEmployeeOrder(@Query("cuid") String cuid,
                                          @Query("cbid") String cbid,
                                          @Query("emp_id") String emp_id,
                                          @Query("remarks") String remarks,
                                          @Query("item") String item
    );

    /**
     * qty is a double and is sent through String.valueOf, so a quantity of 2 goes out as qty=2.0
     * and 1.5 as qty=1.5.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=35&type=Android")
    Call<ResponseBody> addItemToCart(@Query("cuid") String cuid,
                                     @Query("qty") double qty,
                                     @Query("pid") String pid,
                                     @Query("cbid") String cbid
    );

    /**
     * Refers to the cart by cart_id along with customer, branch and free-text remarks.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=5&type=Android")
    Call<ResponseBody> addOrder(@Query("cuid") String cuid,
                                @Query("cart_id") String cart_id,
                                @Query("cbid") String cbid,
                                @Query("remarks") String remarks
    );

    /**
     * Both getCartitems overloads and changeBranch use service_cart.php with s=39.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=39&type=Android")
    Call<ResponseBody> getCartitems(@Query("cuid") String cuid
    );

    /**
     * Adds cbid to the single-argument form.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=39&type=Android")
    Call<ResponseBody> getCartitems(@Query("cuid") String cuid,
                                    @Query("cbid") String cbid
    );

    /**
     * Same path, s value and parameters as the two-argument getCartitems, so the two methods send
     * identical requests.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=39&type=Android")
    Call<ResponseBody> changeBranch(@Query("cuid") String cuid,
                                    @Query("cbid") String cbid
    );

    /**
     * Names the item by ci_id inside the cart given by cart_id, scoped by cuid and cbid.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=36&type=Android")
    Call<ResponseBody> removeCartitems(@Query("cuid") String cuid,
                                       @Query("cart_id") String cart_id,
                                       @Query("ci_id") String ci_id,
                                       @Query("cbid") String cbid
    );

    /**
     * products is sent as one query value, so the caller must serialise all updated items into
     * that string.
     */
    @POST("service_cart.php?" + secure_field + "=" + secure_value + "&s=38&type=Android")
    Call<ResponseBody> updateCartitems(@Query("cuid") String cuid,
                                       @Query("cart_id") String cart_id,
                                       @Query("cbid") String cbid,
                                       @Query("products") String products
    );

    /**
     * Uses service_order.php, identified only by order_id, with a free-text reason.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=31&type=Android")
    Call<ResponseBody> cancelOrder(@Query("order_id") String order_id,
                                   @Query("reason") String reason
    );

    /**
     * Records an entry with emp_id and remarks under the customer and branch.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=75&type=Android")
    Call<ResponseBody> addRepoVisits(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("emp_id") String emp_id,
                                     @Query("remarks") String remarks
    );

    @FormUrlEncoded
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=11&type=Android")
    Call<ResponseBody> LoginEmployee(@Query("email") String email,
                                     @Field("password") String password,
                                     @Query("imei") String imei,
                                     @Query("refreshToken") String refreshToken
    );

    /**
     * Uses s=48 like CheckVersion, but on service_employee.php, so the two requests differ by
     * path.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=48&user_type=android")
    Call<ResponseBody> getAllBranches(@Query("cuid") String cuid
    );

    /**
     * Both getProduct overloads and searchProductCategoryByName share service_customer.php with
     * s=8 and differ only in query parameters.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=8&type=Android")
    Call<ResponseBody> getProduct(@Query("cuid") String cuid,
                                  @Query("cbid") String cbid
    );

    /**
     * Inserts cid between cuid and cbid, so the three-argument call must pass the category second.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=8&type=Android")
    Call<ResponseBody> getProduct(@Query("cuid") String cuid,
                                  @Query("cid") String cid,
                                  @Query("cbid") String cbid
    );

    /**
     * Returns an RxJava 2 Observable, so the Retrofit instance needs an RxJava 2 call adapter
     * factory. The request is sent only when the Observable is subscribed, and again on each new
     * subscription.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=8&type=Android")
    Observable<ResponseBody> searchProductCategoryByName(@Query("cuid") String cuid,
                                                         @Query("name") String name,
                                                         @Query("cbid") String cbid
    );

    /**
     * items is one query string that the caller builds, sent with customer, branch and eid.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=50&user_type=android")
    Call<ResponseBody> addReturnItem(@Query("cuid") String cuid,
                                     @Query("cbid") String cbid,
                                     @Query("eid") String eid,
                                     @Query("items") String items
    );

    /**
     * The query parameter is spelled vehical_id, and that exact name is what reaches the server.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=52&user_type=android")
    Call<ResponseBody> getReturnDetails(@Query("eid") String eid,
                                        @Query("rtid") String rtid,
                                        @Query("vehical_id") String vehical_id
    );

    /**
     * Takes no arguments; the request carries only the fixed query pairs.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=51&user_type=android")
    Call<ResponseBody> getReturnItem(
    );

    /**
     * Uses service_chat.php with type=Android, while the other chat calls below use
     * user_type=android.
     */
    @POST("service_chat.php?" + secure_field + "=" + secure_value + "&s=61&type=Android")
    Call<ResponseBody> addSupport(@Query("eid") String eid
            , @Query("subject") String subject
    );

    /**
     * Filters by cid and a date range, with from_date before to_date.
     */
    @POST("service_chat.php?" + secure_field + "=" + secure_value + "&s=62&user_type=android")
    Call<ResponseBody> getSupport(@Query("cid") String cid,
                                  @Query("from_date") String from_date,
                                  @Query("to_date") String to_date
    );

    /**
     * The message text is sent in the URL, so Retrofit URL-encodes it and its length adds to the
     * request URL.
     */
    @POST("service_chat.php?" + secure_field + "=" + secure_value + "&s=63&user_type=android")
    Call<ResponseBody> sendMessage(@Query("eid") String eid,
                                   @Query("message") String message,
                                   @Query("etype") String etype,
                                   @Query("chat_room_id") String chat_room_id
    );

    /**
     * Sends eid, chat_room_id and etype only. The overload below adds ul and ll.
     */
    @POST("service_chat.php?" + secure_field + "=" + secure_value + "&s=64&user_type=android")
    Call<ResponseBody> getMessage(
            @Query("eid") String eid,
            @Query("chat_room_id") String chat_room_id,
            @Query("etype") String etype
    );

    /**
     * Adds ul and ll after etype on the same path and s value.
     */
    @POST("service_chat.php?" + secure_field + "=" + secure_value + "&s=64&user_type=android")
    Call<ResponseBody> getMessage(
            @Query("eid") String eid,
            @Query("chat_room_id") String chat_room_id,
            @Query("etype") String etype,
            @Query("ul") int ul,
            @Query("ll") int ll
    );

    /**
     * A single emp_id on s=77.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=77&type=Android")
    Call<ResponseBody> generateEmployeeFile(@Query("emp_id") String emp_id
    );

    /**
     * Uses service_general.php like getNotification, but keyed by emp_id with s=73.
     */
    @POST("service_general.php?" + secure_field + "=" + secure_value + "&s=73&type=Android")
    Call<ResponseBody> getEmployeeNotification(@Query("emp_id") String emp_id
    );

    /**
     * Sends a parameter named date rather than to_date, together with from_date.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=76&type=Android")
    Call<ResponseBody> getEmployeeAccount(@Query("aid") String aid,
                                          @Query("date") String date,
                                          @Query("from_date") String from_date
    );

    /**
     * The Java parameter is empId, but Retrofit sends the annotation's name, emp_id.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=47&type=Android")
    Call<ResponseBody> getPayment(@Query("emp_id") String empId
    );

    /**
     * amount is a String, so the caller decides how the number is formatted before it is sent.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=46&type=Android")
    Call<ResponseBody> addPayment(
            @Query("emp_id") String emp_id,
            @Query("cbid") String cbid,
            @Query("amount") String amount,
            @Query("payment_type") String payment_type,
            @Query("remark") String remark
    );

    /**
     * Keyed only by emp_id.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=88&type=Android")
    Call<ResponseBody> getEmployeeOrderHistory(@Query("emp_id") String emp_id
    );

    /**
     * Sends no employee id, only a date range with to_date first.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=89&type=Android")
    Call<ResponseBody> getEmployeeInvoices(@Query("to_date") String to_date,
                                           @Query("from_date") String from_date
    );

    /**
     * Sends no employee id, and takes from_date before to_date, unlike getEmployeeInvoices.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=91&type=Android")
    Call<ResponseBody> getEmployeeDispatches(@Query("from_date") String from_date,
                                             @Query("to_date") String to_date
    );

    /**
     * Takes to_date before from_date, like getEmployeeInvoices.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=90&type=Android")
    Call<ResponseBody> getEmployeeCreditNote(@Query("to_date") String to_date,
                                             @Query("from_date") String from_date
    );

    /**
     * A single emp_id on s=45.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=45&type=Android")
    Call<ResponseBody> getEmployeeDetail(@Query("emp_id") String emp_id
    );

    /**
     * Identified by sales_repo_id alone.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=96&type=Android")
    Call<ResponseBody> deleteRepoVisits(@Query("sales_repo_id") String sales_repo_id
    );

    /**
     * Combines customer, branch, employee and iid in one lookup.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=79&type=Android")
    Call<ResponseBody> getSalesDetails(@Query("cuid") String cuid,
                                       @Query("cbid") String cbid,
                                       @Query("emp_id") String emp_id,
                                       @Query("iid") String iid
    );

    /**
     * Takes to_date before from_date, while getChecklist below takes from_date first for the same
     * driver filter.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=101&type=Android")
    Call<ResponseBody> generateChecklistFile(@Query("driver") String driver,
                                             @Query("to_date") String to_date,
                                             @Query("from_date") String from_date
    );

    /**
     * Takes from_date before to_date, the reverse of generateChecklistFile.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=78&type=Android")
    Call<ResponseBody> getChecklist(@Query("driver") String driver,
                                    @Query("from_date") String from_date,
                                    @Query("to_date") String to_date
    );

    /**
     * Like the login calls, the password goes into the form body and email stays in the URL.
     */
    @FormUrlEncoded
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=125&type=Android")
    Call<ResponseBody> SubCustomer(@Query("email") String email,
                                   @Field("password") String password
    );

    /**
     * Tagged user_type=android. payment_type is sent here the same way as in addPayment.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=106&user_type=android")
    Call<ResponseBody> changePaymentStatus(@Query("payment_id") String payment_id,
                                           @Query("cbid") String cbid,
                                           @Query("payment_type") String payment_type,
                                           @Query("emp_id") String emp_id
    );

    /**
     * The dates and item are plain strings, so the caller formats dates and serialises item
     * itself.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=122&type=Android")
    Call<ResponseBody> updateInvoice(@Query("sales_invoice_date") String sales_invoice_date,
                                     @Query("sales_invoice_no") String sales_invoice_no,
                                     @Query("invoice_due_date") String invoice_due_date,
                                     @Query("item") String item
    );

    /**
     * Uses the longer customer_branch_id and customer_id names where most customer calls use cbid
     * and cuid.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=118&type=Android")
    Call<ResponseBody> addCreditNote(@Query("customer_branch_id") String customer_branch_id,
                                     @Query("amount") String amount,
                                     @Query("payment_date") String payment_date,
                                     @Query("remarks") String remarks,
                                     @Query("customer_id") String customer_id
    );

    /**
     * Uses service_general.php and is keyed by order_id.
     */
    @POST("service_general.php?" + secure_field + "=" + secure_value + "&s=26&type=Android")
    Call<ResponseBody> getDispatch(@Query("order_id") String order_id
    );

    /**
     * Takes no arguments and is tagged user_type=android.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=67&user_type=android")
    Call<ResponseBody> getAllStores(
    );

    /**
     * offset is a String, not an int like ul and ll elsewhere, so the caller turns the number into
     * text.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=69&type=Android")
    Call<ResponseBody> getDeliveries(@Query("offset") String offset
    );

    /**
     * Passes vid, did and a string offset.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=72&type=Android")
    Call<ResponseBody> getVehicalLoad(@Query("vid") String vid,
                                      @Query("did") String did,
                                      @Query("offset") String offset
    );

    /**
     * Takes no arguments and sends only the fixed pairs on s=70.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=70&user_type=android")
    Call<ResponseBody> getVehicalandDriver(
    );

    /**
     * order_item and billing_details are each one caller-built string, sent in the URL with the
     * store and dispatch date.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=71&user_type=android")
    Call<ResponseBody> createDispatch(@Query("order_id") String order_id,
                                      @Query("order_item") String order_item,
                                      @Query("billing_details") String billing_details,
                                      @Query("store_id") String store_id,
                                      @Query("dispatch_date") String dispatch_date
    );

    /**
     * dispatchs carries all dispatches being confirmed as one string value.
     */
    @POST("service_order.php?" + secure_field + "=" + secure_value + "&s=74&type=Android")
    Call<ResponseBody> confirmDelivery(@Query("emp_id") String emp_id,
                                       @Query("emp_type") String emp_type,
                                       @Query("vehical_id") String vehical_id,
                                       @Query("driver_id") String driver_id,
                                       @Query("dispatchs") String dispatchs
    );

    /**
     * Has the most parameters in this interface. All eight are positional strings, so the caller's
     * argument order must match this list exactly.
     */
    @POST("service_employee.php?" + secure_field + "=" + secure_value + "&s=113&user_type=android")
    Call<ResponseBody> changeOrderStatus(@Query("order_type") String order_type,
                                         @Query("customer_id") String customer_id,
                                         @Query("sales_id") String sales_id,
                                         @Query("customer_branch_id") String customer_branch_id,
                                         @Query("remarks") String remarks,
                                         @Query("order_date") String order_date,
                                         @Query("id") String id,
                                         @Query("items") String items
    );

    /**
     * Takes no arguments. TermConditionFragment reads ack, ack_msg and
     * result.customer_term_condition from its reply.
     */
    @POST("service_customer.php?" + secure_field + "=" + secure_value + "&s=58&type=Android")
    Call<ResponseBody> getTermsCondition(
    );

}

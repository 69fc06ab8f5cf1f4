/*
 * Holds one sales visit: sales and customer ids and names, branch, remark and dates.
 */
package com.solrorex.object;

public class RepoVisitModel {
    public String id, sales_repo_id, sales_repo_name, customer_id, customer_name, customer_branch_id, customer_branch_name, remark, isActive, isDelete, created_date;
}

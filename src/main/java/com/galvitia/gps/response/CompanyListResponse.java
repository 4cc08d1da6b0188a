package com.galvitia.gps.response;

import com.galvitia.gps.model.CompanyInfo;

import java.util.List;

/**
 * companies is null when the reply has no "companies" key.
 */
public class CompanyListResponse extends BaseResponse {

	public List<CompanyInfo> companies;
}

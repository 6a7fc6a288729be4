package com.rensara.wallet.oneplus.task.bean.response;

/**
 * Fixes ResponseCommon's type argument to AgreementContent, adding no members.
 */
public class ResponseAgreeContent extends ResponseCommon<AgreementContent>{

}

package com.rensara.wallet.oneplus.task.bean.response;

/**
 * Fixes ResponseCommon's type argument to String, adding no members.
 */
public class ResponseFeedback extends ResponseCommon<String>{

}

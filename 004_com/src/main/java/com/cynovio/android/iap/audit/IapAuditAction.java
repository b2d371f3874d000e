package com.cynovio.android.iap.audit;

/**
 * Names for audited IAP steps. Each value is a plain string equal to its constant name, so callers
 * compare them with equals. REPROCESS_PURCHASE and REPROCESS_PURCHASES differ only by the trailing
 * S, so take care when choosing between them.
 */
public class IapAuditAction {
	/**
	 * SDK 모듈을 설정한다.
	 */
	public static final String SETUP = "SETUP";

	/**
	 * 마켓 로그인 상태를 확인한다.
	 */
	public static final String LOGIN = "LOGIN";

	/**
	 * 인앱 결제 사용자 정보를 확인한다.
	 */
	public static final String CHECK_USER_ID = "CHECK_USER_ID";

	/**
	 * 인앱 결제 상품 정보를 확인한다.
	 */
	public static final String CHECK_PRODUCT = "CHECK_PRODUCT";

	/**
	 * 마켓으로부터 인앱 상품 정보를 조회한다.
	 */
	public static final String QUERY_PRODUCT = "QUERY_PRODUCT";

	/**
	 * 마켓으로부터 인앱 상품 목록 정보를 조회한다.
	 */
	public static final String QUERY_PRODUCTS = "QUERY_PRODUCTS";

	/**
	 * 인앱 상품 정보를 조회한다.
	 */
	public static final String QUERY_PRODUCT_DETAILS = "QUERY_PRODUCT_DETAILS";

	/**
	 * 인앱 상품 목록 정보를 조회한다.
	 */
	public static final String QUERY_PRODUCTS_DETAILS = "QUERY_PRODUCTS_DETAILS";

	/**
	 * 상품 결제 정보를 예약한다.
	 */
	public static final String PREPARE_PURCHASE = "PREPARE_PURCHASE";

	/**
	 * 인앱 결제 부가 정보를 저장한다.
	 */
	public static final String RESERVE_PURCHASE = "RESERVE_PURCHASE";

	/**
	 * 결제창을 실행한다.
	 */
	public static final String LAUNCH_PURCHASE = "LAUNCH_PURCHASE";

	/**
	 * 결제창으로부터 결제 결과를 수신한다.
	 */
	public static final String UPDATE_PURCHASES = "UPDATE_PURCHASES";

	/**
	 * 결제 상품에 확인 처리를 요청한다.
	 */
	public static final String ACKNOWLEDGE_PURCHASE = "ACKNOWLEDGE_PURCHASE";

	/**
	 * 결제 유효성 검증을 요청한다.
	 */
	public static final String VERIFY_PURCHASE = "VERIFY_PURCHASE";

	/**
	 * 구독 상품의 구독 상태를 변경한다.
	 */
	public static final String CHANGE_PURCHASE_STATUS = "CHANGE_PURCHASE_STATUS";

	/**
	 * 소모 가능한 상품을 소비 처리한다.
	 */
	public static final String CONSUME_PURCHASE = "CONSUME_PURCHASE";

	/**
	 * 사용자 결제 내역을 조회한다.
	 */
	public static final String QUERY_PURCHASES = "QUERY_PURCHASES";

	/**
	 * 사용자의 소모 가능한 상품 결제 내역을 조회한다.
	 */
	public static final String QUERY_CONSUMABLE_PURCHASES = "QUERY_CONSUMABLE_PURCHASES";

	/**
	 * 사용자의 활성 구독 상품 결제 내역을 조회한다.
	 */
	public static final String QUERY_ACTIVATED_PURCHASES = "QUERY_ACTIVATED_PURCHASES";

	/**
	 * 구독 상품의 구독 상태를 조회한다.
	 */
	public static final String QUERY_SUBSCRIPTIONS_STATUS = "QUERY_SUBSCRIPTIONS_STATUS";

	/**
	 * 결제 프로세스를 진행한다.
	 */
	public static final String PROCESS_PURCHASE = "PROCESS_PURCHASE";

	/**
	 * 결제 프로세스를 단일 재시도한다.
	 */
	public static final String REPROCESS_PURCHASE = "REPROCESS_PURCHASE";

	/**
	 * 결제 프로세스를 재시도한다.
	 */
	public static final String REPROCESS_PURCHASES = "REPROCESS_PURCHASES";

	/**
	 * 레거시 결제 프로세스를 재시도한다.
	 */
	public static final String REPROCESS_LEGACY_PURCHASES = "REPROCESS_LEGACY_PURCHASES";

	/**
	 * 결제 프로세스를 로그 기록한다.
	 */
	public static final String LOG_PURCHASE_EVENT = "LOG_PURCHASE_EVENT";
}

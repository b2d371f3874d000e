package com.pridalio.android.logger;

import java.util.HashMap;

/**
 * 이전 버전(toast/logger)의 파일에 저장된 로그. LogFileMigrator 가 읽어서 새 LogData 로 옮긴다.
 */
public class LogData extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}

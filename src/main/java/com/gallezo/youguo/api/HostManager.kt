/*
 * Resolves the API and report base hosts for the app from a selectable host type. A companion
 * object holds the shared state, one HostEntity and the current HostType. The first getter call to
 * find no entity runs initHost, which selects PRO through applyHostType. If applyHostType is
 * called before any getter, the entity already exists and that PRO default is skipped.
 * getApiHostString lets the yg.api.host system property take priority over the stored API host.
 */
package com.gallezo.youguo.api

import com.google.gson.Gson
import java.io.Serializable

class HostManager {
    /**
     * Each constant carries an integer code, and init copies it into value, which replaces the -1
     * default.
     */
    enum class HostType constructor(value: Int) {
        UNKNOWN(-1),  // 未知
        TEST(0),  // 测试
        PRO(3); // 生产
        var value = -1
            /**
             * 获取值
             */
            private set

         companion object HostTypeLookup {
             /**
              * Maps a stored integer back to a constant: 0 gives TEST, 3 gives PRO, and any other
              * value, including -1, gives UNKNOWN.
              */
             fun fromValue(value: Int): HostType {
                if (value == TEST.value) {
                    return TEST
                } else if (value == PRO.value) {
                    return PRO
                }
                return UNKNOWN
            }
        }

        /**
         * 初始化
         *
         * @param value
         */

        init {
            this.value = value
        }
    }

    /**
     * Serializable, so it can be passed as a whole; toJson2 writes both host fields with Gson.
     */
    class HostEntity : Serializable {
         var apiHost: String? = null
         var reportHost: String? = null
        override fun toString(): String {
            return "HostEntity{" +
                    "reportHost='" + reportHost + '\'' +
                    ", apiHost='" + apiHost + '\'' +
                    ", reportHost='" + reportHost + '\'' +
                    '}'
        }

        fun toJson2(): String {
            return Gson().toJson(this)
        }
    }
    companion object{
        const val TAG = "YGHostManager"
        private var hostEntity: HostEntity? = null
        private var hostType : HostType? = null
        private const val TEST_API_HOST = "http://api-test.example"
        private const val TEST_REPORT_HOST = "https://report-test.example"
        private const val PRO_API_HOST = "http://api.example"
        private const val PRO_REPORT_HOST = "https://report.example"
        /** Java system property that, when set (a base URL such as the local server replacement), replaces the API host */
        const val API_HOST_PROPERTY = "yg.api.host"
        /**
         * Always selects PRO; applyHostType fills the entity, which is then returned for the
         * caller to store.
         */
        private fun initHost(): HostEntity? {
            hostType = HostType.PRO
            applyHostType(hostType)
            return hostEntity
        }

        /**
         * Builds a separate production entity and leaves the shared companion state unchanged.
         */
        fun createDefaultEntity(): HostEntity {
            val hostEntity =
                HostEntity()
            hostEntity.apiHost = PRO_API_HOST
            hostEntity.reportHost =
                PRO_REPORT_HOST
            return hostEntity
        }

    fun getApiHostString(): String {
        if (hostEntity == null) {
            hostEntity = initHost()
        }
        // A non-null system property value wins, so setting it redirects API calls without
        // changing hostType.
        return System.getProperty(API_HOST_PROPERTY) ?: hostEntity!!.apiHost.toString()
    }

   /**
    * Returns a fresh array of four fixed partner host names on each call.
    */
   fun getTrustedHosts(): Array<String> {
        val trustedHosts =
            ArrayList<String>()
        trustedHosts.add("api.partner.example")
        trustedHosts.add("m.partner.example")
        trustedHosts.add("www.partner.example")
        trustedHosts.add("bbs.partner.example")
        return trustedHosts.toTypedArray()
    }

    /**
     * Runs the lazy init first so that hostType is PRO rather than null on a first call.
     */
    fun getHostType(): HostType? {
        if (hostEntity == null) {
            hostEntity = initHost()
        }
        return hostType
    }

    fun getReportHostString(): String? {
        if (hostEntity == null) {
            hostEntity = initHost()
        }
        return hostEntity!!.reportHost
    }

        @Synchronized
    fun applyHostType(hostType: HostType?) {
        if (hostEntity == null) {
            hostEntity =
                HostEntity()
        }
        // Stored even for UNKNOWN or null, which leave both host fields as they were.
        this.hostType = hostType
        if (hostType != null) {
            when (hostType) {
                HostType.TEST -> {
                    hostEntity!!.apiHost = TEST_API_HOST
                    hostEntity!!.reportHost =
                        TEST_REPORT_HOST
                }
                HostType.PRO -> {
                    hostEntity!!.apiHost = PRO_API_HOST
                    hostEntity!!.reportHost =
                        PRO_REPORT_HOST
                }
                HostType.UNKNOWN -> {
                }
            }
        }
    }
    }

}

/*
 * Holds the HTTP endpoint addresses the client calls, all rooted at one configurable base address,
 * HEAD_URL. Fixed endpoints are public static strings, built once during class initialization by
 * appending a path to HEAD_URL. Endpoints that need paging, a session or filter values are static
 * methods that concatenate those values into a query string on each call. Strings ending in ?
 * expect the caller to append its own key=value pairs; strings ending in = expect a single value,
 * such as an id or page number, appended directly. The fields are not final and are computed once,
 * so reassigning HEAD_URL later changes what the methods return but leaves every prebuilt field
 * pointing at the old base.
 */
package cn.com.ralnoren.framework.chj.constant;

/**
 * Serves only as a namespace: every field and method here is static and there is no instance
 * state, so callers reference members through the class name.
 */
public class MyURL {

    public static String LAN_HEAD_URL = "http://192.168.1.119:8081/";
    /**
     * Reads the base from the chj.head_url system property, falling back to the built-in default
     * when the property is absent. The lookup runs once, when the class is first initialized, so
     * the property must be set before any code first touches MyURL; setting it afterwards has no
     * effect. Every HEAD_URL-based field below relies on this one already holding its value, which
     * holds because static initializers run in textual order and this declaration comes first.
     */
    public static String HEAD_URL = System.getProperty("chj.head_url", "http://203.0.113.10:8080/");
    public static String SGST = "http://www.portal.example/";
    // 登陆注册相关
    public static String ENTERPRISE_LOGIN = HEAD_URL + "api/enterprise_login";
    /**
     * The login paths end without a query separator, unlike the registration and log-out paths
     * that follow, so a caller that wants to append parameters here must add its own ? first.
     */
    public static String PERSONAL_LOGIN = HEAD_URL + "api/personal_login";
    /**
     * Ends with ?, so the caller appends its own pairs joined by &; appending a=1&b=2 gives
     * HEAD_URL + api/common/register/personal?a=1&b=2.
     */
    public static String COMMON_PERSONAL_REGISTER = HEAD_URL + "api/common/register/personal?";
    /**
     * Enterprise form of the registration endpoint above, with the same trailing ? for
     * caller-supplied pairs.
     */
    public static String COMMON_ENTERPRISE_REGISTER = HEAD_URL + "api/common/register/enterprise?";
    /**
     * Personal and enterprise accounts use separate paths throughout this class (api/personal/...
     * versus api/enterprise/...), and the caller must pick the one that matches the signed-in
     * account type; this field and the next are the log-out pair of that split.
     */
    public static String PERSONAGE_EXDIT_LOGIN = HEAD_URL + "api/personal_log_out?";
    public static String ENTERPRISE_EXDIT_LOGIN = HEAD_URL + "api/enterprise_log_out?";
    /**
     * The id is fixed at 1 inside the string, so this address always names the same record and
     * takes nothing appended. The same holds for every other h5 detail field here that ends in
     * id=1.
     */
    public static String DRIBBLET = HEAD_URL + "h5/common/loans/detail?id=1";
    public static String HONOUR_AN_AGREEMENT = HEAD_URL + "h5/common/tech_loans/detail?id=1";
    /**
     * Ends with id= and no value; the caller appends the alliance member's id, so appending 7
     * gives ...leagues_enterprise/detail?id=7.
     */
    public static String FINANCIAL_ENTERPRISE_ALLIANCE_PARTICULARS = HEAD_URL + "h5/common/leagues_enterprise/detail?id=";

    /**
     * Fixed-record pages like this one need no parameters and can be used exactly as built.
     */
    public static String USER_AGREEMEN = HEAD_URL + "h5/common/user_guide/detail?id=1";
    public static String ABOUT_US = HEAD_URL + "h5/common/about_us/detail?id=1";
    /**
     * 个人 重置密码
     */
    public static String PERSONAL_UPAD_PASSWORD = HEAD_URL + "api/personal/reset_password/reset?";
    /**
     * 企业 重置密码
     */
    public static String ENTERPRISE_UPAD_PASSWORD = HEAD_URL + "api/enterprise/reset_password/reset?";

    /**
     * 发送验证码,手机号拼接在末尾
     */
    public static String CODE = HEAD_URL + "api/common/sms?mobile=";
    /**
     * 个人 查询手机号是否已注册 0:没有注册 1:注册
     */
    public static String PERSONAL_REGISTER_STATE = HEAD_URL + "api/common/personal_check_mobile/is_register?";

    /**
     * 企业 查询手机号是否已注册 0:没有注册 1:注册
     */
    public static String ENTERPRISE_REGISTER_STATE = HEAD_URL + "api/common/enterprise_check_mobile/is_register?";

    /**
     * 个人 忘记密码
     */
    public static String PERSONAL_FORGET_POASSWORD = HEAD_URL + "api/common/modify_personal_password?";

    /**
     * 企业 忘记密码
     */
    public static String ENTERPRISE_FORGET_POASSWORD = HEAD_URL + "api/common/modify_enterprise_password?";

    // 政策相关

    /**
     * 政策类型列表
     */
    public static String NEW_POLICY_TYPE = HEAD_URL + "api/common/policy_type";

    /**
     * 政策详情,政策id拼接在末尾
     */
    public static String POLICY_DETAILS = HEAD_URL + "h5/common/policy/detail?id=";

    // 专利相关

    /**
     * 专利机构,页码拼接在末尾
     */
    public static String PATENT_INSTITUTION = HEAD_URL + "api/common/agency?pageSize=10&pageNumber=";

    /**
     * 专利服务详情,专利机构id拼接在末尾
     */
    public static String PATENT_SERVICE_DETAILS = HEAD_URL + "h5/common/agency_give/detail?id=";

    /**
     * 专利服务列表
     *
     * @param pageNumber 页码(必)
     * @return
     */
    public static String PATENT_SERVICE_LIST(int pageNumber) {
        // The int page is concatenated as decimal text after a page size fixed at 10, so
        // PATENT_SERVICE_LIST(3) yields HEAD_URL +
        // api/common/agency_give?pageSize=10&pageNumber=3. No range check is made, so zero or
        // negative pages go out as given.
        return HEAD_URL + "api/common/agency_give?pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 专利补贴类型
     */
    public static String PATENT_SUNSIDIZE_TYPE = HEAD_URL + "api/common/patent_grant_type";

    /**
     * 专利补贴列表
     *
     * @param patentGrantTypeId 专利补贴类型(可选)
     * @param pageNumber        页码(必)
     * @return
     */
    public static String PATENT_SUBSIDIZE_LIST(int pageNumber, String patentGrantTypeId) {
        // Although the doc comment marks patentGrantTypeId as optional, the parameter name is
        // always written into the query. Passing null yields the literal text
        // patentGrantTypeId=null, because Java string concatenation renders null that way.
        // PATENT_SUBSIDIZE_LIST(2, "5") gives
        // ...patent_grant?pageSize=10&pageNumber=2&patentGrantTypeId=5.
        return HEAD_URL + "api/common/patent_grant?pageSize=10&pageNumber=" + pageNumber + "&patentGrantTypeId="
                + patentGrantTypeId;
    }

    /**
     * 专利补贴详情,专利id拼接在末尾
     */
    public static String PATENT_SUNSIDIZE_DETAILS = HEAD_URL + "h5/common/patent_grant/detail?id=";

    // 知识产权

    /**
     * 知识产权信托介绍
     */
    public static String INTELL_PROPERTY_TRUST = HEAD_URL + "h5/common/knowledge/detail?id=1";

    /**
     * 知识产权登记
     */
    public static String KNOWLEDGE_REGISTER = HEAD_URL + "api/enterprise/knowledge_register?";

    // 专业人员

    /**
     * 专业人员
     *
     * @param pageNumber 页码(必)
     * @return
     */
    public static String PROFESSIONAL(int pageNumber) {
        // Same shape as PATENT_SERVICE_LIST: the page size is fixed at 10 and the page comes last,
        // so PROFESSIONAL(1) gives ...professional?pageSize=10&pageNumber=1.
        return HEAD_URL + "api/common/professional?pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 专业人员详情,专业id拼接在末尾
     */
    public static String PROFESSIONAL_DETAILS = HEAD_URL + "h5/common/professional/detail?id=";

    /**
     * 专业人员登记方式,专业id拼接在末尾
     */
     public static String PROFESSIONAL_REG_PROFESSIONAL = HEAD_URL + "h5/common/professional/reg_personal?id=";
     /**
      * Enterprise counterpart of the field above; both end with id=, and the caller appends the
      * professional's id.
      */
     public static String ENTERPRISE_REG_PROFESSIONAL = HEAD_URL + "h5/common/professional/reg_enterprise?id=";
     
     /**
      * 专业人员登记
      */
     public static String ENTERPRISE_REGISTER = HEAD_URL + "api/enterprise/professional/register?";
     /**
      * Personal counterpart of ENTERPRISE_REGISTER. Both end with ? for caller-supplied pairs, and
      * the caller chooses between them by account type.
      */
     public static String PERSONAL_REGISTER = HEAD_URL + "api/personal/professional/register?";
     
     /**
      * 专业人员登记成功
      */
     public static String PROFESSIONAL_SUCCESS = HEAD_URL + "h5/common/professional/success?id=";
     
    // 研究机构

    /**
     * 研究机构
     */
    public static String RESEARCH = HEAD_URL + "api/common/research";

    /**
     * 研究机构详情
     */
    public static String RESEARCH_DETAILS = HEAD_URL + "h5/common/research/detail?id=";

    // 首页
    /**
     * 众创空间
     */
    public static String PLANTFORM_TYPE = HEAD_URL + "api/common/plantform_type";

    /**
     * 广播列表
     */
    public static String HOME_CAROUSEL = HEAD_URL + "api/common/carousel";

    /**
     * 热点新闻
     */
    public static String HOME_ANNOUNCEMENT = HEAD_URL + "api/common/news/hot";
    /**
     * 新闻列表
     */
    public static String ANNOUNCEMENT_LIST = HEAD_URL + "api/common/news/list?pageSize=10&pageNumber=";
    /**
     * 新闻详情
     */
    public static String ANNOUNCEMENT_DETAILS = HEAD_URL + "h5/common/news/detail?id=";

    /**
     * 个人 设备需求登记
     */
    public static String PERSONAL_DEVICE_NEED_RECORD = HEAD_URL + "api/personal/device_need/record?";
    /**
     * 企业 设备需求登记
     */
    public static String ENTERPRISE_DEVICE_NEED_RECORD = HEAD_URL + "api/enterprise/device_need/record?";

    /**
     * 企业 设备支持登记
     */
    public static String ENTERPRISE_DEVICE_SUPPORT_RECORD = HEAD_URL + "api/enterprise/device_support/record?";
    /**
     * 企业 闲置设备
     */
    public static String ENTERPRISE_APT_DEVICE = HEAD_URL + "api/enterprise/apt_device?";
    /**
     * 企业需求设备\企业供应设备发布成功
     */
    public static String DEVICE_SUCCESS = HEAD_URL + "h5/common/device/success?id=";

    /**
     * 个人 闲置设备
     */
    public static String PERSONAL_APT_DEVICE = HEAD_URL + "/api/personal/apt_device?";

    /**
     * 设备列表,页码拼接在末尾
     */
    public static String DEVICE_NEED = HEAD_URL + "api/common/device_need?pageSize=10&pageNumber=";// 设备需求

    /**
     * Shares the paging layout of DEVICE_NEED, so appending 2 gives
     * ...device_support?pageSize=10&pageNumber=2.
     */
    public static String DEVICE_SUPPORT = HEAD_URL + "api/common/device_support?pageSize=10&pageNumber=";// 设备供应

    /**
     * One detail path serves both need and supply records, so the appended id alone decides which
     * record is shown.
     */
    public static String DEVICE_DETAILS = HEAD_URL + "h5/common/device/detail?id=";// 设备需求和设备供应
    /**
     * 闲置设备详情
     */
    public static String APT_DEVICE_DETAILS = HEAD_URL + "h5/common/apt_device/detail?id=";

    /**
     * 科技协会
     */
    public static String SCIENCE_ASSOCIATION = HEAD_URL + "h5/common/association/detail?id=1";

    /**
     * 加入科技协会
     */
    public static String JOIN_GARDEN_ASSOCIATION = HEAD_URL + "api/enterprise/join_association?";

    /**
     * 统计监测
     */
    public static String STATISTICE_CONTENT = HEAD_URL + "h5/common/statistics_content/detail?id=1";

    /***
     * 评价管理部分
     ***/

    /**
     * 企业基本信息
     */
    public static String ENTERPRISE_INFO = HEAD_URL + "api/enterprise/enterprise_info?";
    /**
     * 企业性质
     */
    public static String ENTERPRISE_INFO_NATURE = HEAD_URL + "api/common/nature";
    /**
     * 企业经营情况
     */
    public static String ENTERPRISE_INFO_OPERATING = HEAD_URL + "api/common/operating";
    /**
     * 企业研发情况
     */
    public static String ENTERPRISE_INFO_DEVELOPER = HEAD_URL + "api/common/developer";
    /**
     * 出口情况
     */
    public static String ENTERPRISE_INFO_EXPORTING = HEAD_URL + "api/common/exporting";
    /**
     * 注册资金
     */
    public static String ENTERPRISE_INFO_MONEY = HEAD_URL + "api/common/dev_money";
    /**
     * 企业资料查询
     */
    public static String ENTERPRISE_DATA_INQUIRE = HEAD_URL + "api/enterprise/enterprise_info?session_id=";

    /**
     * 企业资料查看
     */
    public static String ENTERPRISE_DATA_INFO = HEAD_URL + "api/enterprise/info/view?session_id=";

    /***** 消息箱 ****/

    /**
     * 企业是否阅读过消息
     */
    public static String ENTERPRISE_MESSAGE_ISREAD = HEAD_URL + "api/enterprise/message/isRead?session_id=";
    /**
     * 个人是否阅读过消息
     */
    public static String PERSONAL_MESSAGE_ISREAD = HEAD_URL + "api/personal/message/isRead?session_id=";

    /**
     * 个人资料查看
     */
    public static String PERSONAL_DATA_INFO = HEAD_URL + "api/personal/info/view?session_id=";

    /**
     * 专利服务机构详情
     */
    public static String INSTITUTIONS_DETAILS = HEAD_URL + "api/common/agency/detail?id=";

    /**
     * 服务机构评价
     */
    public static String ENTERPRISE_RATED = HEAD_URL + "/api/enterprise/rated?";

    /**
     * Companion of ENTERPRISE_RATED under the rated/bolt path. Unlike that field, its path has no
     * leading slash, and it ends with ? for caller-appended pairs.
     */
    public static String ENTERPRISE_RATED_BOLT = HEAD_URL + "api/enterprise/rated/bolt?";
    /**
     * 延伸字段类型
     */
    public static String STRETCH_TYPE = HEAD_URL + "api/common/stretch_type";
    /**
     * 注册时间查询类型
     */
    public static String REGISTER_TIME = HEAD_URL + "api/enterprise/register_time?session_id=";
    /**
     * 注册资本查询类型
     */
    public static String REGISTER_AMMOUNT = HEAD_URL + "api/enterprise/register_ammount?session_id=";

    /**
     * 股权交易平台
     */
    public static String FIANLCING_PLATFORM = HEAD_URL + "h5/common/finance/detail?id=1";

    /**
     * 加入政策性贷款
     */
    public static String JOIN_SPECIL_LOANS = HEAD_URL + "api/enterprise/join_specil_loans";
    /**
     * 政策性贷款 加入成功
     */
    public static String SPECIL_LOANS_SUCCESS = HEAD_URL + "h5/common/specil_loans/success?id=";

    /**
     * 加入股权交易
     */
    public static String FINANCE_SUCCESS = HEAD_URL + "h5/common/finance/success?id=1";
    /**
     * Registration endpoint paired with FINANCE_SUCCESS above. The success address has its id
     * fixed at 1, while this one ends with ? to take the submitted fields.
     */
    public static String FINANCE_REGISTER = HEAD_URL + "api/enterprise/finance_register?";
    /**
     * 科技担保
     */
    public static String LOANS_REGISTER = HEAD_URL + "api/enterprise/loans_register";
    /**
     * 科技担保登记成功
     */
    public static String LOANS_SUCCESS = HEAD_URL + "h5/common/loans/success?id=1";
    /**
     * 知识产权担保
     */
    public static String TECH_LOANS_REGISTER = HEAD_URL + "/api/enterprise/tech_loans_register";
    /**
     * 知识产权担保登记成功
     */
    public static String TECH_LOANS_SUCCESS = HEAD_URL + "h5/common/tech_loans/success?id=1";
    /**
     * 创新创业人才 新列表详情
     */
    public static String PREP_STRETCH_DETAILS = HEAD_URL + "api/common/prep_stretch/detail?stretchId=";
    /**
     * 老字号企业 新列表详情
     */
    public static String OLD_STRETCH_DETAILS = HEAD_URL + "api/common/old_stretch/detail?stretchId=";
    /**
     * 报名创新创业人才 或 老字号报名
     */
    public static String ENTERPRISE_ENROLL_STRETCH = HEAD_URL + "api/enterprise/enroll_stretch?";
    /**
     * 新列表分页查询
     * 
     * @param stretchTypeId
     *            类型
     * @param pageNumber
     *            页码
     * @param dateTag
     *            所属时间
     * @return
     */
    public static String PREP_STRETCH(String stretchTypeId, int pageNumber,String dateTag) {
        // Parameters are written in the order stretchTypeId, tag, pageSize, pageNumber, and
        // dateTag is sent under the query name tag. PREP_STRETCH("4", 2, "t") gives
        // ...prep_stretch?stretchTypeId=4&tag=t&pageSize=10&pageNumber=2.
        return HEAD_URL + "api/common/prep_stretch?stretchTypeId=" + stretchTypeId+"&tag="+dateTag
                + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 新列表分页查询(有报名按钮 )
     * 
     * @param session_id
     *            会话ID
     * @param stretchTypeId
     *            类型
     * @param pageNumber
     *            页码
     * @param dateTag
     *            所属时间
     * @return
     */
    public static String PREP_STRETCH_LOGIN(String session_id, String stretchTypeId, int pageNumber, String dateTag) {
        // Session-bound variant of PREP_STRETCH. It uses the api/enterprise path and leads with
        // session_id, so it needs a current session id. Its argument order differs from
        // PREP_STRETCH: the session comes first, and the page comes before dateTag. Because
        // stretchTypeId and dateTag are both Strings, swapping them still compiles but sends each
        // value under the other name.
        return HEAD_URL + "api/enterprise/prep_stretch/list?session_id=" + session_id + "&stretchTypeId=" + stretchTypeId
                + "&tag=" + dateTag + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 老字号列表
     * 
     * @param stretchTypeId
     *            类型
     * @param pageNumber
     *            页码
     * @return
     */
    public static String OLD_STRETCH(String stretchTypeId, int pageNumber) {
        // Same as PREP_STRETCH without the tag filter, so OLD_STRETCH("4", 1) gives
        // ...old_stretch?stretchTypeId=4&pageSize=10&pageNumber=1.
        return HEAD_URL + "api/common/old_stretch?stretchTypeId=" + stretchTypeId + "&pageSize=10&pageNumber="
                + pageNumber;
    }

    /**
     * 创新创业人才 老字号是否报名过
     * 
     * @param session_id
     *            会话ID
     * @param stretchId
     *            新列表ID
     * @return
     */
    public static String PREP_STRETCH_ISENROL(String session_id, String stretchId) {
        // Both arguments are Strings placed in the order session_id, then stretchId. Passing them
        // swapped compiles but queries with the values under the wrong names.
        return HEAD_URL + "api/enterprise/prep_stretch/isEnrol?session_id=" + session_id + "&stretchId=" + stretchId;
    }

    /**
     * 个人消息列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String PERSONAL_MESSAGE(String session_id, int pageNumber) {
        // The personal and enterprise message lists differ only in the path segment. Here the
        // session precedes the page, both in the signature and in the URL.
        return HEAD_URL + "api/personal/message?session_id=" + session_id + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 企业消息列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String ENTERPRISE_MESSAGE(String session_id, int pageNumber) {
        // Same query as PERSONAL_MESSAGE under the enterprise path, so ENTERPRISE_MESSAGE("s", 1)
        // gives ...api/enterprise/message?session_id=s&pageSize=10&pageNumber=1.
        return HEAD_URL + "api/enterprise/message?session_id=" + session_id + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 企业阅读消息
     * 
     * @param session_id
     *            会话ID
     * @param id
     *            消息ID
     * @return
     */
    public static String ENTERPRISE_MESSAGE_READ(String session_id, String id) {
        // The message id is taken as a String, not an int like the page numbers, so no numeric
        // check happens here. ENTERPRISE_MESSAGE_READ("s", "9") gives
        // ...message/read?session_id=s&id=9.
        return HEAD_URL + "api/enterprise/message/read?session_id=" + session_id + "&id=" + id;
    }

    /**
     * 个人阅读消息
     * 
     * @param session_id
     *            会话ID
     * @param id
     *            消息ID
     * @return
     */
    public static String PERSONAL_MESSAGE_READ(String session_id, String id) {
        // Personal counterpart of ENTERPRISE_MESSAGE_READ, with the same session-then-id order.
        return HEAD_URL + "api/personal/message/read?session_id=" + session_id + "&id=" + id;
    }

    /**
     * 个人设备列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String PERSONAL_DEVICE_LIST(int pageNumber, String session_id) {
        // The signature takes the page first and then the session, the reverse of the message
        // methods. The URL likewise puts pageSize and pageNumber before session_id.
        return HEAD_URL + "api/personal/device/list?pageSize=10&pageNumber=" + pageNumber + "&session_id="
                + session_id;
    }

    /**
     * 企业设备列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @param tag
     *            供应和需求标签(供应传1
     *            需求传2)
     * @return
     */
    public static String ENTERPRISE_DEVICE_LIST(int pageNumber, String session_id, String tag) {
        // The tag String is appended after session_id without any check, so values other than the
        // two documented codes are sent unchanged. ENTERPRISE_DEVICE_LIST(1, "s", "2") gives
        // ...device/list?pageSize=10&pageNumber=1&session_id=s&tag=2.
        return HEAD_URL + "api/enterprise/device/list?pageSize=10&pageNumber=" + pageNumber + "&session_id="
                + session_id + "&tag=" + tag;
    }// 企业设备供求列表

    /**
     * 个人闲置设备列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String PERSONAL_APT_DEVICE_LIST(int pageNumber, String session_id) {
        // Same page-then-session layout as PERSONAL_DEVICE_LIST, under the apt_device/list path.
        return HEAD_URL + "api/personal/apt_device/list?pageSize=10&pageNumber=" + pageNumber + "&session_id="
                + session_id;
    }// 个人闲置设备列表

    /**
     * 企业闲置设备列表
     * 
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String ENTERPRISE_APT_DEVICE_LIST(int pageNumber, String session_id) {
        // Enterprise counterpart of PERSONAL_APT_DEVICE_LIST, with an identical query layout.
        return HEAD_URL + "api/enterprise/apt_device/list?pageSize=10&pageNumber=" + pageNumber
                + "&session_id=" + session_id;
    }// 企业闲置设备列表

    /**
     * 企业接收闲置设备
     * 
     * @param deviceId
     *            设备ID
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String ENTERPRISE_APT_DEVICE_RECEIVE(String deviceId, String session_id,
            int pageNumber) {
        // Combines a device id with the session and paging, in that order.
        // ENTERPRISE_APT_DEVICE_RECEIVE("d1", "s", 1) gives
        // ...receive?deviceId=d1&session_id=s&pageSize=10&pageNumber=1.
        return HEAD_URL + "api/enterprise/apt_device/receive?deviceId=" + deviceId + "&session_id="
                + session_id + "&pageSize=10&pageNumber=" + pageNumber;
    }// 企业接收闲置设备列表

    /**
     * 个人接收闲置设备
     * 
     * @param deviceId
     *            设备ID
     * @param session_id
     *            会话ID
     * @param pageNumber
     *            页码
     * @return
     */
    public static String PERSONAL_APT_DEVICE_RECEIVE(String deviceId, String session_id,
            int pageNumber) {
        // Personal counterpart of the enterprise receive list, with the same parameter order and
        // fixed page size of 10.
        return HEAD_URL + "api/personal/apt_device/receive?deviceId=" + deviceId + "&session_id="
                + session_id + "&pageSize=10&pageNumber=" + pageNumber;
    }// 个人接收闲置设备列表

    /**
     * 企业设备删除
     * 
     * @param id
     * @param session_id
     * @return
     */
    public static String ENTERPRISE_DEVICE_DELETE(String id, String session_id) {
        // The record id comes before the session in both the signature and the URL, so
        // ENTERPRISE_DEVICE_DELETE("3", "s") gives ...device/delete?id=3&session_id=s.
        return HEAD_URL + "api/enterprise/device/delete?id=" + id + "&session_id=" + session_id;
    }// 设备供需删除

    /**
     * 个人设备删除
     * 
     * @param id
     * @param session_id
     * @return
     */
    public static String PERSONAL_DEVICE_DELETE(String id, String session_id) {
        // Personal form of the device delete, with the same id-then-session order.
        return HEAD_URL + "api/personal/device/delete?id=" + id + "&session_id=" + session_id;
    }// 设备供需删除

    /**
     * 个人专业人员登记列表
     * 
     * @param pageNumber
     * @param session_id
     * @return
     */
    public static String PERSONAL_PROFESSIONAL_LIST(int pageNumber, String session_id) {
        // Paged list of the professionals this personal account has registered, built in the
        // page-then-session order used by the device lists.
        return HEAD_URL + "api/personal/professional/register/list?pageSize=10&pageNumber=" + pageNumber
                + "&session_id=" + session_id;
    }

    /**
     * 企业专业人员登记列表
     * 
     * @param pageNumber
     * @param session_id
     * @return
     */
    public static String ENTERPRISE_PROFESSIONAL_LIST(int pageNumber, String session_id) {
        // Enterprise form of the registration list, with the same layout.
        return HEAD_URL + "api/enterprise/professional/register/list?pageSize=10&pageNumber=" + pageNumber
                + "&session_id=" + session_id;
    }

    /**
     * 个人闲置设备删除
     */
    public static String PERSONAL_APT_DEVICE_DELETE = HEAD_URL + "api/personal/apt_device/delete";
    /**
     * 企业闲置设备删除
     */
    public static String ENTERPRISE_APT_DEVICE_DELETE = HEAD_URL + "api/enterprise/apt_device/delete";
    /**
     * 个人接收闲置设备删除
     */
    public static String PERSONAL_APT_DEVICE_RECEIVE_DELETE = HEAD_URL + "api/personal/apt_device/receive/delete";
    /**
     * 企业接收闲置设备删除
     */
    public static String ENTERPRISE_APT_DEVICE_RECEIVE_DELETE = HEAD_URL + "api/enterprise/apt_device/receive/delete";
    /**
     * 个人专业人员删除
     */
    public static String PERSONAL_REGISTER_DELETE = HEAD_URL + "api/personal/professional/register/delete";

    /**
     * 企业专业人员删除
     */
    public static String ENTERPRISE_REGISTER_DELETE = HEAD_URL + "api/enterprise/professional/register/delete";

    /**
     * 企业报名列表
     * 
     * @param session_id
     * @param pageNumber
     * @return
     */
    public static String ENTERPRISE_ENROLL_STRETCH(String session_id, int pageNumber) {
        // This method shares its name with the ENTERPRISE_ENROLL_STRETCH field, which Java allows
        // because fields and methods occupy separate namespaces. The field is the enrolment
        // address ending in ?, while ENTERPRISE_ENROLL_STRETCH("s", 1) is the paged list
        // ...enroll_stretch/list?session_id=s&pageSize=10&pageNumber=1.
        return HEAD_URL + "api/enterprise/enroll_stretch/list?session_id=" + session_id
                + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 企业报名列表删除
     */
    public static String ENTERPRISE_ENROLL_DELETE = HEAD_URL + "api/enterprise/enroll_stretch/delete";

    /**
     * 个人消息删除
     */
    public static String PERSONAL_MESSAGE_DELETE = HEAD_URL + "api/personal/message/delete";
    /**
     * 企业消息删除
     */
    public static String ENTERPRISE_MESSAGE_DELETE = HEAD_URL + "api/enterprise/message/delete";

    /**
     * 消息详情,stretchId拼接在末尾
     */
    public static String MESSAGE_DETAILS = HEAD_URL + "h5/message/detail?stretchId=";

    /**
     * 众创空间平台
     * 
     * @param plantformTypeId
     *            类型
     * @param pageNumber
     *            页码
     * @return
     */
    public static String PLANTFORM(String plantformTypeId, int pageNumber) {
        // Unlike the other paged methods, this one sends no pageSize parameter, only
        // plantformTypeId and pageNumber. PLANTFORM("2", 1) therefore gives
        // ...plantform?plantformTypeId=2&pageNumber=1.
        return HEAD_URL + "api/common/plantform?plantformTypeId=" + plantformTypeId + "&pageNumber=" + pageNumber;
    }

    /**
     * 平台详情,平台id拼接在末尾
     */
    public static String PLANTFORM_DETAILS = HEAD_URL + "api/common/plantform/detail?id=";// 平台详请

    /**
     * 企业平台评价
     */
    public static String ENTERPRISE_PLANTFORM_RATED = HEAD_URL + "api/enterprise/rated_plantform";
    /**
     * Bolt variant paired with ENTERPRISE_PLANTFORM_RATED, mirroring the ENTERPRISE_RATED and
     * ENTERPRISE_RATED_BOLT pair. It ends with ?, while the plain rated_plantform field has no
     * separator.
     */
    public static String ENTERPRISE_PLANTFORM_BOLT_RATED = HEAD_URL + "api/enterprise/rated_plantform/bolt?";
    /**
     * 企业平台登记
     */
    public static String ENTERPRISE_PLANTFORM_REGISTER = HEAD_URL + "api/enterprise/plantform_register";

    /**
     * 个人资料更新
     */
    public static String PERSONAL_DATA_UPDATA = HEAD_URL + "api/personal/info/update?";

    /**
     * 企业资料更新
     */
    public static String ENTERPRISE_DATA_UPDATA = HEAD_URL + "api/enterprise/info/update?";

    /**
     * 黑马会详情
     */
    public static String BLACK_HORSE = HEAD_URL + "h5/common/black_horse/detail?id=1";

    /**
     * 黑马会赛事
     */
    public static String BLACK_HORSE_SPORTS = HEAD_URL + "h5/common/black_horse_sports/detail?id=1";

    /**
     * 企业培训列表
     */
    public static String COMMON_LESSON = HEAD_URL + "api/common/lesson?pageSize=10&pageNumber=";
    /**
     * 企业培训详情
     */
    public static String COMMON_LESSON_INFO = HEAD_URL + "h5/common/lesson_info/detail?id=1";

    /**
     * 企业培训开课详情
     */
    public static String COMMON_LESSON_DETAIL = HEAD_URL + "h5/common/lesson/detail?id=";
    /**
     * 个人加入企业培训
     */
    public static String PERSONAL_JOIN_LESSON = HEAD_URL + "api/personal/join_lesson";
    /**
     * 企业加入企业培训
     */
    public static String ENTERPRISE_JOIN_LESSON = HEAD_URL + "api/enterprise/join_lesson";
    /**
     * 企业培训报名成功
     */
    public static String COMMON_LESSON_SUCCESS = HEAD_URL + "h5/common/lesson/success?id=";
    /**
     * 企业加入保存列表
     */
    public static String ENTERPRISE_JOIN_LESSON_LIST = HEAD_URL + "api/enterprise/join_lesson/list?";
    /**
     * 个人加入保存列表
     */
    public static String PERSONAL_JOIN_LESSON_LIST = HEAD_URL + "api/personal/join_lesson/list?";

    /**
     * 个人删除加入的企业培训
     */
    public static String PERSONAL_JOIN_LESSON_DELETE = HEAD_URL + "api/personal/join_lesson/delete?";
    /**
     * 企业删除加入的企业培训
     */
    public static String ENTERPRISE_JOIN_LESSON_DELETE = HEAD_URL + "api/enterprise/join_lesson/delete?";
    /**
     * 专家工作室详情
     */
    public static String COMMON_WORK_PLACE_INFO_DETAIL = HEAD_URL + "h5/common/work_place_info/detail?id=";
    /**
     * 专家工作室预约是否满员
     */
    public static String COMMON_WORK_PLACE_ISBOOKCOUNT = HEAD_URL + "api/common/work_place/isBookCount";
    /**
     * 阿里计划预约是否满员
     */
    public static String COMMON_ALI_WORK_PLACE_ISBOOKCOUNT = HEAD_URL + "api/common/ali_work_place/isBookCount";
    /**
     * 专家工作获取列表
     */
    public static String COMMON_WORK_PLACE = HEAD_URL + "api/common/work_place";
    /**
     * 阿里计划获取数据列表
     */
    public static String COMMON_ALI_WORK_PLACE = HEAD_URL + "api/common/ali_work_place";
    /**
     * 登陆后企业登记
     */
    public static String ENTERPRISE_WORK_PLACE_RQG = HEAD_URL + "api/enterprise/work_place/reg";
    /**
     * 登陆后个人登记
     */
    public static String PERSONAL_WORK_PLACE_RQG = HEAD_URL + "api/personal/work_place/reg";
    /**
     * 阿里计划企业登记
     */
    public static String ENTERPRISE_ALI_WORK_PLACE_RQG = HEAD_URL + "api/enterprise/ali_work_place/reg";
    /**
     *阿里计划个人登记
     */
    public static String PERSONAL_ALI_WORK_PLACE_RQG = HEAD_URL + "api/personal/ali_work_place/reg";

    /**
     * 登陆后登记成功
     */
    public static String COMMON_WORK_PLACE_REG_SUCCESS = HEAD_URL + "h5/common/work_place_reg/success?id=";
    /**
     * 阿里计划成功
     */
    public static String COMMON_ALIWORK_PLACE_REG_SUCCESS = HEAD_URL + "h5/common/ali_work_place_reg/success?id=";

    /**
     * 特定贷款产品列表
     */
    public static String CHARACTERISTICS_OF_CREDIT_PRODUCTS = HEAD_URL
            + "api/common/specil_loans?pageSize=10&pageNumber=";
    /**
     * 特定贷款产品详情
     */
    public static String CHARACTERISTICS_OF_CREDIT_PRODUCTS_PARTICULARS = HEAD_URL
            + "h5/common/specil_loans/detail?id=";
    /**
     * 助力政策列表
     */
    public static String SERVICE_POLICY = HEAD_URL + "api/common/help_policy?pageSize=10&pageNumber=";
    /**
     * 助力政策详情
     */
    public static String SERVICE_POLICY_PARTICULARS = HEAD_URL + "h5/common/help_policy/detail?id=";
    /**
     * 助力机构列表
     */
    public static String FACILITATING_AGENCY = HEAD_URL + "api/common/help_agency?pageSize=10&pageNumber=";
    /**
     * 助力机构详情
     */
    public static String FACILITATING_AGENCY_PARTICULARS = HEAD_URL + "h5/common/help_agency/detail?id=";
    /**
     * 金融联盟
     */
    public static String FINANCIAL_ALLIANCE_PARTICULARS = HEAD_URL + "h5/common/leagues/detail?id=1";

    /**
     * Paged list counterpart of FINANCIAL_ENTERPRISE_ALLIANCE_PARTICULARS, which takes a single
     * id. Here the caller appends the page number after the fixed page size of 10.
     */
    public static String FINANCIAL_ENTERPRISE_ALLIANCE = HEAD_URL
            + "api/common/leagues_enterprise?pageSize=10&pageNumber=";
    /**
     * 阿里计划
     */
    public static String COMMON_ALI_DETAIL = HEAD_URL + "h5/common/ali/detail?id=1";
    /**
     * 阿里计划契约登记
     */
    public static String ENTERPRISE_ALI_REGISTER = HEAD_URL + "api/enterprise/ali_register?";
    /**
     * 阿里计划登记成功
     */
    public static String COMMON_ALI_SUCCESS = HEAD_URL + "h5/common/ali/success?id=";

    /**
     * 科技领军企业
     */
    public static String COMMON_ASSOC_TECH = HEAD_URL + "h5/common/assoc_tech/detail?id=1";
    /**
     * 科技领军企业登记
     */
    public static String ENTERPRISE_ASSOC_TECH_REG = HEAD_URL + "api/enterprise/assoc_tech/reg?";
    /**
     * 登记成功
     */
    public static String ASSOC_TECH_SUCCESS = HEAD_URL + "h5/common/assoc_tech/success?id=";

    /**
     * 走廊活动
     */
    public static String COMMON_CORRIDOR_CONTENT = HEAD_URL + "h5/common/corridor_content/detail?id=1";
    /**
     * 走廊列表
     */
    public static String COMMON_CORRIDOR = HEAD_URL + "api/common/corridor?pageSize=10&pageNumber=";
    /**
     * 走廊详情
     */
    public static String COMMON_CORRIDOR_DETAIL = HEAD_URL + "h5/common/corridor/detail?id=";

    /**
     * 客户反馈
     */
    public static String COMMON_BH_CUSTOMER_DETAILS = HEAD_URL + "h5/common/bh_customer/detail?id=1";
    /**
     * 客户登记
     */
    public static String ENTERPRISE_BH_CUSTOMER_REG = HEAD_URL + "api/enterprise/bh_customer/reg?";
    /**
     * 客户登记成功
     */
    public static String COMMON_BH_CUSTOMER_SUCCESS = HEAD_URL + "h5/common/bh_customer/success?id=";

    /**
     * 政策列表
     *
     * @param policyTypeId 政策类型
     * @param pageSize   页面大小(必)
     * @param pageNumber 页面(必)
     * @return
     */
    public static String POLICY_LIST(int policyTypeId, String pageSize, int pageNumber) {
        // The only builder that takes the page size from the caller, as a String, while
        // policyTypeId is an int. POLICY_LIST(2, "20", 1) gives
        // ...policy?policyTypeId=2&pageSize=20&pageNumber=1. A null pageSize is sent as the text
        // null.
        return HEAD_URL + "api/common/policy?policyTypeId=" + policyTypeId + "&pageSize="
                + pageSize + "&pageNumber=" + pageNumber;
    }

    /**
     * 服务机构评价列表
     *
     * @param agencyId   服务机构id
     * @param pageNumber 页面(必)
     * @return
     */
    public static String ENTERPRISE_RATED_LIST(String agencyId, int pageNumber) {
        // The agency id is appended before the fixed paging, so ENTERPRISE_RATED_LIST("a", 3)
        // gives ...rated/search?agencyId=a&pageSize=10&pageNumber=3.
        return HEAD_URL + "api/common/rated/search?agencyId=" + agencyId + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * 搜索筛选
     * 
     * @param tag
     *            标签
     * @param searchProperty
     *            搜索属性
     * @param searchValue
     *            搜索值
     * @param pageNumber
     *            页码
     * @return
     */
    public static String Search(String tag, String searchProperty, String searchValue, int pageNumber) {
        // All three filter values are placed into the query exactly as given, with no URL
        // encoding. A searchValue holding a space, an & or non-ASCII text must therefore be
        // encoded by the caller beforehand; otherwise, under standard query syntax, a raw & would
        // start a new parameter. Search("t", "p", "v", 1) gives
        // ...search?tag=t&searchProperty=p&searchValue=v&pageSize=10&pageNumber=1.
        return HEAD_URL + "api/common/search?tag=" + tag + "&searchProperty=" + searchProperty
                + "&searchValue=" + searchValue + "&pageSize=10&pageNumber=" + pageNumber;
    }

    /**
     * Paged ratings for one platform, built like ENTERPRISE_RATED_LIST but keyed by plantformId.
     * PLANTFORM_RATED_LIST("p", 2) gives
     * ...rated_plantform/search?plantformId=p&pageSize=10&pageNumber=2.
     */
    public static String PLANTFORM_RATED_LIST(String plantformId, int pageNumber) {
        return HEAD_URL + "api/common/rated_plantform/search?plantformId=" + plantformId
                + "&pageSize=10&pageNumber=" + pageNumber;
    }

}

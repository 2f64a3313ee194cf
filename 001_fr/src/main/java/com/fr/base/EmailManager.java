/*
 * Holds the server-wide SMTP sender settings and contact-table column names, saves them as XML
 * attributes and reads them back, and sends mail with JavaMail. Every send overload ends in the
 * nine-argument send. That method gets session properties from asMailProperties, which caches them
 * until resetMailProperties is called, and fills the recipients and the sender in checkValidate.
 * It then builds a multipart body with any attachments and delivers it to the union of TO, CC and
 * BCC over an smtp transport. The properties come from an EmailProvider registered with
 * ExtraClassManager or, when none is registered, from the nested DefaultEmailProvider. User
 * address lookups go through a FServicePrivilegeProvider created by StableFactory.
 */
package com.fr.base;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.file.ExtraClassManager;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Email 管理类
 *
 */
public class EmailManager implements XMLable {

    /**
     * Connection and login settings: asMailProperties and checkValidate read them, and writeXML
     * and readXML save and restore them.
     */
    private String mailHost = null;
    private String user = null;
    private String password = null;
    private String fromEmailAddress = null;
    //标准端口为25
    private String port = "25";
    /**
     * Contact-table names are only stored, saved to XML and exported by createJSON; nothing here
     * reads them to send mail.
     */
    private String contactsTableDataName = null;
    private String contactsNameCol = null;
    private String contactsAddressCol = null;
    private String contactsFullNameCol = null;
    /**
     * Length of "SMTP", used by setMailHost to cut out the matched text.
     */
    private static final int SMTP_LENGTH = 4;

    /**
     * 报表服务器全局发件人配置对象
     */
    private static EmailManager emailManager = new EmailManager();

    /**
     * 获取报表服务器全局发件人配置对象
     *
     * @return 报表服务器全局发件人配置对象
     */
    public static EmailManager getInstance() {
        // Created eagerly when the class loads, so every caller shares the same settings object.
        return emailManager;
    }

    /**
     * 获取邮件服务器端口
     */
    public String getProt() {
        // Kept as a string and passed through unchanged to the provider as the SMTP port.
        return port;
    }

    /**
     * 设置邮件服务器端口
     */
    public void setProt(String prot) {
        this.port = prot;
    }

    /**
     * 获取邮件服务器
     *
     * @return 字符串
     */
    public String getMailHost() {
        return this.mailHost;
    }

    /**
     * 兼容输入: pop3、Smtp等变形形式
     * 设置邮件服务器
     *
     * @param mailHost 邮件服务器地址
     */
    public void setMailHost(String mailHost) {
        // This match is case-sensitive, so a host that already contains "SMTP" is stored as given.
        if (mailHost.indexOf("SMTP") != -1) {
            this.mailHost = mailHost;
        } else {
            String UppermailHost = mailHost.toUpperCase();
            int index = UppermailHost.indexOf("SMTP");
            // The upper-case search finds lower- or mixed-case forms, e.g. "smtp.example.com":
            // index 0, length 16 > 4, so "smtp" becomes "SMTP.example.com"; when "smtp" ends the
            // string, as in "mysmtp" (6 > 6 is false), or is absent, the host is kept unchanged.
            if (mailHost.length() > index + SMTP_LENGTH && index != -1) {
                this.mailHost = mailHost.replaceAll(mailHost.substring(index, index + SMTP_LENGTH), mailHost.substring(index, index + SMTP_LENGTH).toUpperCase());
            } else {
                this.mailHost = mailHost;
            }
        }

    }

    /**
     * 获取邮箱用户名
     */
    public String getUser() {
        return this.user;
    }

    /**
     * 设置邮箱用户名
     *
     * @param user 用户名
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * 获取邮箱密码
     *
     * @return 密码
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取邮箱地址
     *
     * @return 邮箱
     */
    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    /**
     * 设置邮箱地址
     *
     * @param fromEmailAddress 邮箱地址
     */
    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * 获取联系人数据集名称
     *
     * @return 数据集名称
     */
    public String getContactsTableDataName() {
        return contactsTableDataName;
    }

    /**
     * 设置联系人数据集名称
     *
     * @param contactsTableDataName 数据集名称
     */
    public void setContactsTableDataName(String contactsTableDataName) {
        this.contactsTableDataName = contactsTableDataName;
    }

    /**
     * 获取联系人名称列
     *
     * @return 列名
     */
    public String getContactsNameCol() {
        return contactsNameCol;
    }

    /**
     * 设置联系人名称列
     *
     * @param contactsNameCol 列名
     */
    public void setContactsNameCol(String contactsNameCol) {
        this.contactsNameCol = contactsNameCol;
    }

    /**
     * 获取联系人邮箱列
     *
     * @return 列名
     */
    public String getContactsAddressCol() {
        return contactsAddressCol;
    }

    /**
     * 设置联系人邮箱列
     *
     * @param contactsAddressCol 列名
     */
    public void setContactsAddressCol(String contactsAddressCol) {
        this.contactsAddressCol = contactsAddressCol;
    }

    /**
     * 邮件配置是否完整
     */
    public boolean isEmailConfigValid() {
        // Only host, user and password must be non-blank; the sender address and port are not
        // checked.
        return StringUtils.isNotBlank(mailHost)
                && StringUtils.isNotBlank(user)
                && StringUtils.isNotBlank(password);
    }

    /**
     * 发送测试邮件
     *
     * @param toAddress 要发送的邮箱地址
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    public void sendTestMail(String toAddress) throws MessagingException {
        // Sends a fixed subject with a localized success text, using the same path as real mail.
        send(toAddress, "Email Test", Inter.getLocText("ReportServerP-Congratulation_Email_Test_Success"));
    }

    /**
     * 发送邮件
     *
     * @param toAddress   要发送的邮箱地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    public void send(String toAddress, String subject, String bodyContent) throws MessagingException {
        // Moves to the eight-argument overload with no cc, bcc, sender, attachment or inline
        // image.
        this.send(toAddress, null, null, subject, bodyContent, null);
    }

    /**
     * 发送邮件
     *
     * @param toAddress   要发送的邮箱地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @param format      邮件编码
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    public void send(String toAddress, String subject, String bodyContent, String format) throws MessagingException {
        // Goes straight to the full overload so that format can be passed; every other optional
        // argument is null.
        this.send(toAddress, null, null, null, subject, bodyContent, null, format, null);
    }

    /**
     * 发送邮件
     *
     * @param toAddress   要发送的邮箱地址
     * @param ccAddress   抄送地址
     * @param bccAddress  密送地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @param attach      邮件制定了file类型，则是直接指定文件，单独添加
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    public void send(String toAddress, String ccAddress, String bccAddress, String subject, String bodyContent, Object attach) throws MessagingException {
        // Adds a null sender address and a null inline image, then delegates again.
        this.send(toAddress, ccAddress, bccAddress, null, subject, bodyContent, attach, null);
    }

    /**
     * 发送邮件
     *
     * @param toAddress   要发送的邮箱地址
     * @param ccAddress   抄送地址
     * @param bccAddress  密送地址
     * @param fromAddress 发件人邮箱地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @param attach      邮件制定了file类型，则是直接指定文件，单独添加
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    public void send(String toAddress, String ccAddress, String bccAddress, String fromAddress, String subject, String bodyContent, Object attach, Object mailContentAttach) throws MessagingException {
        // Inserts a null format, so the body gets the default "text/html;charset=utf-8".
        this.send(toAddress, ccAddress, bccAddress, fromAddress, subject, bodyContent, attach, null, mailContentAttach);
    }

    /**
     * @param message     邮件
     * @param toAddress   要发送的邮箱地址
     * @param ccAddress   抄送地址
     * @param bccAddress  密送地址
     * @param fromAddress 发件人邮箱地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @param format      邮件中正文的编码方式
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    private void checkValidate(Message message, String toAddress, String ccAddress, String bccAddress, String fromAddress, String subject, String bodyContent, String format) throws
            AddressException, MessagingException {
        //验证收件人地址格式
        if (StringUtils.isNotBlank(toAddress)) {
            // InternetAddress.parse accepts a comma-separated list and throws AddressException on
            // malformed input, which aborts the send before any connection is made.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));

        }
        //验证抄送地址格式
        if (StringUtils.isNotBlank(ccAddress)) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddress));
        }
        //验证密送地址格式
        if (StringUtils.isNotBlank(bccAddress)) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddress));
        }
        //验证发件人邮箱地址（也就是公共的发送邮箱地址）
        if (StringUtils.isBlank(fromAddress)) {
            // Sender fallback order: the fromAddress argument, then the configured
            // fromEmailAddress, then a localized text.
            fromAddress = fromEmailAddress;
            if (StringUtils.isBlank(fromAddress)) {
                fromAddress = Inter.getLocText("HTML-Report_Mail_Server");
            }
        }
        // 用 user 作为发送人的名字
        try {
            // The user name, MIME-encoded, becomes the sender's display name; if encoding fails,
            // the bare address is used instead.
            message.setFrom(new InternetAddress(fromAddress, MimeUtility.encodeText(user)));
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            message.setFrom(new InternetAddress(fromAddress));
        }
    }

    /**
     * 处理设置为文件类型的附件
     *
     * @param attach    附件可能是file类型处理的，也可能是String类型处理的
     * @param multipart  正文内容主体部分
     * @throws MessagingException 处理文件可能抛出的异常信息
     */
    private void dealWithAttach(Object attach, Multipart multipart) throws MessagingException {
        // Accepts a File, a File[] or a String[] of paths; any other value, including null, adds
        // no parts.
        if (attach instanceof File) {
            File attachment = (File) attach;
            // Only the single-File form skips a file that does not exist; the array forms add
            // every entry.
            if (attachment != null && attachment.exists()) {
                //首先将完整的文件准备好
                MimeBodyPart bodyPart = new MimeBodyPart();
                FileDataSource fileDataSource = new FileDataSource(attachment);
                bodyPart.setDataHandler(new DataHandler(fileDataSource));
                // 对附件名编码, 避免收件方看到乱码
                String name = attachment.getName();
                try {
                    // If encoding fails, the raw file name is kept.
                    name = MimeUtility.encodeText(name);
                } catch (Exception e) {
                    // do noting
                }
                bodyPart.setFileName(name);
                //附加到正文主题中
                multipart.addBodyPart(bodyPart);
            }
        } else if (attach instanceof File[]) {
            File[] attachment = (File[]) attach;
            for (int n = 0; n < attachment.length; n++) {
                //首先将附件准备好
                MimeBodyPart bodyPart = new MimeBodyPart();
                FileDataSource fileDataSource = new FileDataSource(attachment[n]);
                bodyPart.setDataHandler(new DataHandler(fileDataSource));
                //加上附件名
                try {
                    // If encoding fails, the error is logged and the part is still added, without
                    // a file name.
                    bodyPart.setFileName(javax.mail.internet.MimeUtility.encodeText(attachment[n].getName()));
                } catch (UnsupportedEncodingException x) {
                    FRContext.getLogger().error(x.getMessage(), x);
                }
                //附加到正文主题中
                multipart.addBodyPart(bodyPart);
            }
        } else if (attach instanceof String[]) {
            String[] attachment = (String[]) attach;
            for (int n = 0; n < attachment.length; n++) {
                //首先将附件准备好
                MimeBodyPart bodyPart = new MimeBodyPart();
                // Each String is used as a file path, and the whole path string, unencoded,
                // becomes the attachment name.
                FileDataSource fileDataSource = new FileDataSource(attachment[n]);
                bodyPart.setDataHandler(new DataHandler(fileDataSource));
                //加上附件名
                bodyPart.setFileName(attachment[n]);
                //附加到正文主题中
                multipart.addBodyPart(bodyPart);
            }
        }

    }
    /**
     * 处理设为对象类型的附件数据
     */
    private void dealWithMailContentAttach(Object mailContentAttach, MimeMultipart multipart, String bodyContent, String format) throws MessagingException {
        MimeBodyPart imagePart = new MimeBodyPart();
        MimeBodyPart htmlPart = new MimeBodyPart();
        // format is appended after "text/html;", e.g. "charset=gbk" gives "text/html;charset=gbk";
        // null or empty gives utf-8.
        String setFormat = StringUtils.isEmpty(format) ? "text/html;charset=utf-8"
                : "text/html;" + format;
        // mailContentAttach must be a File; any other type fails here with ClassCastException.
        File attachment = (File) mailContentAttach;
        // The cid reference points to the Content-ID "<templateImage>" set on the image part
        // below, so mail clients show the image inside the HTML body.
        String htmlText = bodyContent + "<br /> <img src=\"cid:templateImage\">";
        htmlPart.setContent(htmlText, setFormat);
        // The HTML part goes in first, then the inline image; dealWithAttach later adds any file
        // attachments after both.
        multipart.addBodyPart(htmlPart);

        DataSource datasource = new FileDataSource(attachment);
        imagePart.setDataHandler(new DataHandler(datasource));
        imagePart.setHeader("Content-ID", "<templateImage>");
        imagePart.setFileName("inline.png");
        imagePart.setDisposition("inline");

        multipart.addBodyPart(imagePart);
    }

    /**
     * 发送邮件
     *
     * @param toAddress   要发送的邮箱地址
     * @param ccAddress   抄送地址
     * @param bccAddress  密送地址
     * @param fromAddress 发件人邮箱地址
     * @param subject     邮件标题
     * @param bodyContent 邮件正文
     * @param attach      邮件制定了file类型，则是直接指定文件，单独添加
     * @param format      邮件中正文的编码方式
     * @throws MessagingException 如果邮箱地址不合法或者未联网
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public void send(String toAddress, String ccAddress, String bccAddress, String fromAddress, String subject, String bodyContent, Object attach, String format, Object mailContentAttach) throws MessagingException {

        // Built once and cached, so a settings change takes effect only after resetMailProperties.
        Properties mailProperties = asMailProperties();

        // The authenticator gets mail.user and mail.password; with the default provider these are
        // fromEmailAddress (user when no sender address is set) and password, while user otherwise
        // only becomes the sender's display name.
        Session mailSession = Session.getInstance(mailProperties, new MailAuthenticator(mailProperties.getProperty("mail.user"), mailProperties.getProperty("mail.password")));
        Message message = new MimeMessage(mailSession);

        // 检测邮箱
        checkValidate(message, toAddress, ccAddress, bccAddress, fromAddress, subject, bodyContent, format);

        //要发送的邮件标题
        message.setSubject(subject);
        // @see JDK DOC: The date associated with an outgoing message is not set until the message is actually sent. 先这么放着.
        message.setSentDate(new Date());

        //正文和附件都放在multipart中
        MimeMultipart multipart = new MimeMultipart();
        // The multipart is attached before any part is added; parts added later still belong to
        // the message because it holds the same object.
        message.setContent(multipart);

        // 邮件正文
        if (mailContentAttach == null) {
            // With no inline image, the body is a single HTML part; otherwise
            // dealWithMailContentAttach builds the HTML and image parts.
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            String setFormat = StringUtils.isEmpty(format) ? "text/html;" + "charset=utf-8"
                    : "text/html;" + format;

            mimeBodyPart.setContent(bodyContent, setFormat);
            multipart.addBodyPart(mimeBodyPart);
        } else {
            dealWithMailContentAttach(mailContentAttach, multipart, bodyContent, format);
        }

        dealWithAttach(attach, multipart);
        // Updates the message headers, such as the content type, to match the multipart built
        // above before it is sent.
        message.saveChanges();

        //发送邮件
        Transport transport = mailSession.getTransport("smtp");
        try {
        //连接服务器
        transport.connect();
        // getRecipients returns null when no address of that type was set; each null becomes an
        // empty array so the copies below work.
        Address[] to = message.getRecipients(Message.RecipientType.TO);
        if (to == null) {
            to = new Address[0];
        }
        Address[] cc = message.getRecipients(Message.RecipientType.CC);
        if (cc == null) {
            cc = new Address[0];
        }
        Address[] bcc = message.getRecipients(Message.RecipientType.BCC);
        if (bcc == null) {
            bcc = new Address[0];
        }

        // wait to be used to send...
        Address[] all = new Address[to.length + cc.length + bcc.length];
        System.arraycopy(to, 0, all, 0, to.length);
        System.arraycopy(cc, 0, all, to.length, cc.length);
        System.arraycopy(bcc, 0, all, to.length + cc.length, bcc.length);

        // The explicit address list decides who the message is delivered to, so the BCC addresses
        // are reached as well.
        transport.sendMessage(message, all);
        } finally {
        //关闭连接
        transport.close();
        }
    }

    /**
     * A transient cache of session properties, built lazily by asMailProperties.
     */
    private transient Properties mailProperties;

    private Properties asMailProperties() {
        Properties current = mailProperties;
        // The properties are built only when no cache exists; no setter or readXML clears it.
        if (current == null) {

            current = new Properties();

            EmailProvider provider = ExtraClassManager.getInstance().getEmailProvider();
            if (provider == null) {
                provider = DefaultEmailProvider.getInstance();
            }
            // The transport is always requested with "TLS"; a provider from ExtraClassManager
            // takes precedence over the default one. Without a sender address the user name logs in.
            String login = StringUtils.isBlank(fromEmailAddress) ? user : fromEmailAddress;
            // The provider's map is copied into the Properties object that the JavaMail Session
            // reads.
            current.putAll(provider.loadMailProperties(mailHost, "TLS", port, login, password));
            mailProperties = current;
        }
        return current;
    }

    public void resetMailProperties() {
        // Call this after changing the host, port, user, password or sender so that the next send
        // rebuilds the properties.
        mailProperties = null;
    }

    /**
     * Exports the sender settings and contact columns under the key names the caller expects; the
     * port is not included.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serverName", mailHost);
        jsonObject.put("fromAddress", fromEmailAddress);
        jsonObject.put("userName", user);
        jsonObject.put("passWord", password);
        jsonObject.put("contactsTableDataName", contactsTableDataName);
        jsonObject.put("contactsNameCol", contactsNameCol);
        jsonObject.put("contactsAddressCol", contactsAddressCol);
        jsonObject.put("contactsFullNameCol", contactsFullNameCol);
        return jsonObject;
    }

    /**
     * 取所有用户的email数据
     *
     * @return 邮箱用户集合
     */

    public JSONArray getAllMailUsers() {

        FServicePrivilegeProvider fsBridge = (FServicePrivilegeProvider) StableFactory.createNewObject("FServicePrivilege");
        JSONArray emailArray = new JSONArray();
        // The array created above is replaced by the provider's result.
        emailArray = fsBridge.getAllMailUsers();
        return emailArray;
    }

    /**
     * 取所有用户的邮箱信息, key为用户名， value为邮件地址
     *
     * @return Map
     */
    public Map getAllUsersMap() {
        JSONArray ja = getAllMailUsers();
        Map map = new HashMap();
        // No users gives an empty map right away.
        if (ja.length() == 0) {
            return map;
        }
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo;
            try {
                jo = ja.getJSONObject(i);
                // Each entry's "text" becomes the key and "value" the address; a later entry with
                // the same name overwrites an earlier one, and entries that throw JSONException
                // are skipped.
                String name = String.valueOf(jo.get("text"));
                String address = String.valueOf(jo.get("value"));
                map.put(name, address);
            } catch (JSONException e) {
                // do noting
            }

        }
        return map;
    }

    /**
     * 根据用户名找到其邮箱地址
     *
     * @param username 用户名
     * @return 邮件地址, 如"user@mail.example"
     */
    public String getAddress(String username) {
        // An unknown user gives the string "null", because String.valueOf turns a null lookup
        // result into that text.
        return String.valueOf(getAllUsersMap().get(username));
    }


    /**
     * 写入Email配置
     *
     * @param writer XML输入流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmailManager");
        // The password is saved through CodeUtils.passwordEncode, and readXML reverses it with
        // passwordDecode.
        writer.attr("mailHost", getMailHost())
                .attr("password", CodeUtils.passwordEncode(getPassword()))
                .attr("user", getUser())
                .attr("fromEmailAddress", getFromEmailAddress())
                .attr("contactsTableDataName", getContactsTableDataName())
                .attr("contactsNameCol", getContactsNameCol())
                .attr("contactsAddressCol", getContactsAddressCol())
                .attr("contactsFullNameCol", getContactsFullNameCol())
                .attr("port", getProt());
        writer.end();
    }

    /**
     * 读取Email配置
     *
     * @param reader XML输入流
     */
    public void readXML(XMLableReader reader) {
        // Only attributes that are present overwrite fields; absent ones keep their current
        // values, and mailHost goes through setMailHost's normalization.
        if (reader.isAttr()) {
            String tmpVal;
            if ((tmpVal = reader.getAttrAsString("mailHost", null)) != null) {
                setMailHost(tmpVal);

            }
            if ((tmpVal = reader.getAttrAsString("fromEmailAddress", null)) != null) {
                setFromEmailAddress(tmpVal);
            }

            if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
                setPassword(CodeUtils.passwordDecode(tmpVal));
            }
            if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
                setUser(tmpVal);
            }
            if ((tmpVal = reader.getAttrAsString("contactsTableDataName", null)) != null) {
                setContactsTableDataName(tmpVal);
            }
            if ((tmpVal = reader.getAttrAsString("contactsNameCol", null)) != null) {
                setContactsNameCol(tmpVal);
            }
            if ((tmpVal = reader.getAttrAsString("contactsAddressCol", null)) != null) {
                setContactsAddressCol(tmpVal);
            }
            if ((tmpVal = reader.getAttrAsString("contactsFullNameCol", null)) != null) {
                setContactsFullNameCol(tmpVal);
            }
            if ((tmpVal = reader.getAttrAsString("port", null)) != null) {
                setProt(tmpVal);
            }

        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the cached mailProperties
        // object until one of them resets it.
        return super.clone();
    }

    public String getContactsFullNameCol() {
        return contactsFullNameCol;
    }

    public void setContactsFullNameCol(String contactsFullNameCol) {
        this.contactsFullNameCol = contactsFullNameCol;
    }

    /**
     * The fallback provider, used when ExtraClassManager has no EmailProvider.
     */
    public static class DefaultEmailProvider implements EmailProvider {

        private static DefaultEmailProvider instance = null;

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        public static synchronized DefaultEmailProvider getInstance() {
            if (instance == null) {
                instance = new DefaultEmailProvider();
            }
            return instance;
        }

        /**
         * The fromEmailAddress parameter receives the login chosen by asMailProperties, which is
         * the user when no sender address is set.
         */
        public Map<String, String> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mail.smtp.host", mailHost);
            // "TLS" turns on STARTTLS and "SSL" installs an SSL socket factory on the port; any
            // other value adds neither.
            if ("TLS".equalsIgnoreCase(encryption)) {
                map.put("mail.smtp.starttls.enable", "true");
            } else if ("SSL".equalsIgnoreCase(encryption)) {
                map.put("mail.smtp.socketFactory.port", port);
                map.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                map.put("mail.smtp.port", port);
            }
            // mail.user is left out when the login is null.
            if (fromEmailAddress != null) {
                map.put("mail.user", fromEmailAddress);
            }
            map.put("mail.password", password);
            // The port is set again whatever the encryption, so the SSL branch's value is simply
            // written twice.
            map.put("mail.smtp.port", port);
            map.put("mail.transport.protocol", "smtp");
            // With auth on, JavaMail logs in with the Authenticator given to the Session in send.
            map.put("mail.smtp.auth", "true");
            return map;
        }
    }
}

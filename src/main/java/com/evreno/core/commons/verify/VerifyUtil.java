/*
 * Static, stateless checks on text and files. Each string validator returns false for null and
 * otherwise applies one regex through String.matches, which must match the whole input, while
 * getValidForXml strips characters instead of rejecting them. checkFileTyle judges a file only by
 * its name's extension, whereas checkIsDangerousFile reads the file's first bytes and compares
 * them with fixed signatures.
 */
package com.evreno.core.commons.verify;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 和程序逻辑无关的验证，一般为字符组成验证
 */
public class VerifyUtil {

    public static boolean isEmpty(String s){
        // trim drops leading and trailing characters up to space, so a whitespace-only string such
        // as "  " counts as empty.
        return s == null || s.trim().length() <= 0;
    }

    /**
     * 去除掉导致写xml发生错误的非法字符
     * @param str
     * @return
     */
    public static String getValidForXml(String str) {
        if (str == null) {
          return null;
        }
        // Removes the C0 control characters except tab, line feed and carriage return, which XML
        // 1.0 allows; null passes through as null.
        return str.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
    }

    /**
     * 二级域名正则验证
     * @param domainStr
     * @return
     */
    public static boolean isDomainValid(String domainStr){
      //字母开头，允许5-20个字符，允许字母数字-
        if(domainStr == null){
            return false;
        }
        // The leading letter plus 4 to 19 more characters gives a total length of 5 to 20, so
        // "ab-1" (4 characters) fails.
        String regexs = "^[a-zA-Z]([a-zA-Z0-9]|-){4,19}$";

        return domainStr.matches(regexs);
    }

    /**
     * 手机号正则验证
     * @param phone
     * @return
     */
    public static boolean isPhoneValid(String phone){
        // validate phone numbers of format "1xx xxxxxxxx"
        if(phone == null){
            return false;
        }
        String regexs = "^1[358]\\d{9}$";

        return phone.matches(regexs);

    }

    public static boolean isMobilePhoneValid(String phone){
        // validate phone numbers of format "134 81234567"
        if(phone == null){
            return false;
        }
        // Accepted second and third digits are 34-39, 50-52, 57-59, 87-88 and any 4x; every branch
        // adds enough digits that the total is always 11.
        String regexs = "^1(3[4-9]\\d{8}|5[012789]\\d{8}|8[78]\\d{8}|4\\d{9})$";
        return phone.matches(regexs);

    }

    /**
     * 中国电信
     */
    public static boolean isCDMAValid(String phone){
        //133 153 180 189
        if(phone == null){
            return false;
        }
        String regexs = "^1([35]3\\d{8}|8[09]\\d{8})$";

        return phone.matches(regexs);

    }

    public static boolean isTelephone(String phone){
       //以0开头，后接非0数字，共10~12位数字
        if(phone == null){
            return false;
        }
        String regexs = "^0([1-9]\\d{8,10})$";
        return phone.matches(regexs);
    }

    public static void main(String[] args) {
        String phoneend = "12345678";
        int invalid = 0;
        // Builds 1ij12345678 for all 100 values of ij; under the prefixes isMobilePhoneValid
        // accepts, 24 pass and 76 are reported as invalid.
        for(int i = 0; i <= 9;i++){
            for(int j=0;j<=9;j++){
                String testphone = "1"+String.valueOf(i)+String.valueOf(j)+phoneend;
                boolean valid = isMobilePhoneValid(testphone);
                if(!valid){
                    invalid++;
                    System.err.println("phone "+testphone+"is not valid");
                }
            }
        }
        System.out.println("invalid total: "+invalid);
    }

    /**
     * 联通
     */
    public static boolean isUnicomValid(String phone){
        //130 131 132 152 155 156 185 186
        if(phone == null){
            return false;
        }
        String regexs = "^1(3[0-2]\\d{8}|5[256]\\d{8}|8[56]\\d{8})$";

        return phone.matches(regexs);
    }

    /**
     * 验证文件的类型
     * @param fname
     * @param types
     * @return
     */
    public static boolean checkFileTyle(String fname,String... types)  {
        int pos;
        if(fname == null){
            return false;
        }
        // With no dot pos is -1 and the whole name becomes the extension; "report.PDF" yields
        // "PDF", which matches "pdf" ignoring case. With no types given the loop is skipped and
        // false is returned.
        pos    = fname.lastIndexOf(".");
        String ext  = fname.substring(pos+1);
        for(String s : types){
            if(ext.equalsIgnoreCase(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the file is potentially malicious, judged by its leading bytes
     * @param file
     * @return
     */
    public static boolean checkIsDangerousFile(File file){
        RandomAccessFile r =null;
        try {
            r = new RandomAccessFile(file, "r");
            byte[] b = new byte[10];
            // read may return fewer than 10 bytes, leaving the unread slots at their zero default;
            // -1 means an empty file, treated as not dangerous.
            int i = r.read(b, 0, 10);
            if(i == -1){
                return false;
            }

            if(b[0]==0x43&&b[1]==0x57&&b[2]==0x53){//check for swf file 'CWS'
                return true;
            }

            if(b[0]==0x46&&b[1]==0x57&&b[2]==0x53){//check for swf file 'FWS'
                return true;
            }else if(b[0]==0x25&&b[1]==0x50&&b[2]==0x44&&b[3]==0x46){//check for pdf file
                return true;
            }else if(b[0]==0x4D&&b[1]==0x5A){//check for exe/dll/o/sys file
                return true;
            }else if(b[0]==0x52&&b[1]==0x61&&b[2]==0x72&&b[3]==0x71){//check for rar file
                return true;
            }else if(b[0] == 0x50 && b[1] == 0x4B) {//check for zip file 'PK'
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}

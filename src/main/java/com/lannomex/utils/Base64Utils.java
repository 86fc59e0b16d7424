package com.lannomex.utils;

/**
 * Base64加解密工具类
 * 
 */
public  class Base64Utils {
    public static class DecodeOption {

        
        static final public int DO_PARSE_STRICT	= 1;
        static final public int DO_PARSE_WHITE	= 2;
        static final public int DO_PARSE_ANY	= (DO_PARSE_STRICT | DO_PARSE_WHITE);
        static final public int DO_PARSE_MASK	= (DO_PARSE_STRICT | DO_PARSE_WHITE);

        
        static final public int DO_PAD_YES	= 4;
        static final public int DO_PAD_ANY	= 8;
        static final public int DO_PAD_NO	= (DO_PAD_YES | DO_PAD_ANY);
        static final public int DO_PAD_MASK	= (DO_PAD_YES | DO_PAD_ANY);

       
        static final public int DO_TERM_CHAR	= 32;
        static final public int DO_TERM_BUFFER	= 16;
        static final public int DO_TERM_ANY	= (DO_TERM_CHAR | DO_TERM_BUFFER);
        static final public int DO_TERM_MASK	= (DO_TERM_CHAR | DO_TERM_BUFFER);

        static final public int DO_STRICT	= (DO_PARSE_STRICT | DO_PAD_YES |
                DO_TERM_BUFFER);
        static final public int DO_LAX =	DO_PARSE_ANY |
                DO_PAD_ANY | DO_TERM_CHAR;

    }

   private static final char PAD_CHAR =	'=';
    private static final char PAD_MARK =	253;
    private static final char SPACE_MARK =	254;
    private static final char ILLEGAL_MARK =	255;

    private static char[] Base64Table ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static char[] DecodeTable = new char[256];
    static {
        java.util.Arrays.fill(DecodeTable, ILLEGAL_MARK);
        for (int i = 0; i < Base64Table.length; i++) {
            DecodeTable[Base64Table[i]] = (char) i;
        }
        DecodeTable[PAD_CHAR] = PAD_MARK;
        for (char c : " \t\n\r\f\u000b".toCharArray()) {
            DecodeTable[c] = SPACE_MARK;
        }
    }

    /**
     * 判断是否为BASE64字符
     * 
     * @param c
     * @return
     */
    private static boolean isBase64Char(char c) {
        return (('A' <= c && c <= 'Z') ||
                ('a' <= c && c <= 'z') ||
                ('0' <= c && c <= '9') ||
                c == '+' || c == '/');
    }

    /**
     * 字符串Base64加密
     * 
     * @param data 字符串转换成的byte[]数组
     * @param len
     * @return
     */
    private static String encodeFromArray(byte[] data , int len) {
        char[] result = new char[((len + 2) / 3) * 4];
        int src_ix = 0, dest_ix = 0;
        char c;
        while (src_ix < len) {
            c = (char) ((data[src_ix] >> 2) & 0x3f);
            result[dest_ix++] = Base64Table[c];
            c = (char) ((data[src_ix] << 4) & 0x3f);
            if (++src_ix < len) {
                c = (char) (c | (data[src_ix] >> 4) & 0xf);
            }
            result[dest_ix++] = Base64Table[c];
            if (src_ix < len) {
                c = (char) ((data[src_ix] << 2) & 0x3f);
                if (++src_ix < len) {
                    c = (char) (c | (data[src_ix] >> 6) & 0x3);
                }
                result[dest_ix++] = Base64Table[c];
            }
            else {
                result[dest_ix++] = PAD_CHAR;
            }
            if (src_ix < len) {
                c = (char) (data[src_ix] & 0x3f);
                result[dest_ix++] = Base64Table[c];
                src_ix++;
            } else {
                result[dest_ix++] = PAD_CHAR;
            }
        }
        return new String(result);
    }
    /**
     * Base64解密
     * 
     * @param data 密文
     * @param len  密文长度
     * @param flags
     * @param data_used
     * @return
     */
    private static String DecodeFromArray(byte[] data,
                                                         int len, int flags, int[] data_used) {
        return decodeFromArrayTemplate(data, len, flags, data_used);
    }
    private static int getNextQuantum(
        int parse_flags, boolean illegal_pads, byte[] data, int len, int[] dpos,
        char[] qbuf, boolean[] padded) {
        int qpos = 0, pad_len = 0, pad_start = 0;
        while (qpos < 4 && dpos[0] < len) {
            qbuf[qpos] = DecodeTable[data[dpos[0]]];
            if (ILLEGAL_MARK == qbuf[qpos] ||
                    (illegal_pads && PAD_MARK == qbuf[qpos])) {
                if (parse_flags != DecodeOption.DO_PARSE_ANY) {
                    break;
                }
            }
            else if (SPACE_MARK == qbuf[qpos]) {
                if (parse_flags == DecodeOption.DO_PARSE_STRICT) {
                    break;
                }
            }
            else if (PAD_MARK == qbuf[qpos]) {
                if (qpos < 2) {
                    if (parse_flags != DecodeOption.DO_PARSE_ANY) {
                        break;
                    }
                }
                else if (qpos + pad_len >= 4) {
                    if (parse_flags != DecodeOption.DO_PARSE_ANY) {
                        break;
                    }
                }
                else if (1 == ++pad_len) {
                    pad_start = dpos[0];
                }
            }
            else {
                if (pad_len > 0) {
                    if (parse_flags != DecodeOption.DO_PARSE_ANY) {
                        break;
                    }
                    pad_len = 0;
                }
                qpos++;
            }
            dpos[0]++;
        }
        for (int i = qpos; i < 4; i++) {
            qbuf[i] = 0;
        }
        if (4 == qpos + pad_len) {
            padded[0] = true;
        }
        else {
            padded[0] = false;
            if (pad_len > 0) {
                dpos[0] = pad_start;
            }
        }
        return qpos;
    }
    private static String decodeFromArrayTemplate(byte[] data,
                                                         int len, int flags, int[] data_used) {
        int parse_flags = flags & DecodeOption.DO_PARSE_MASK;
        int pad_flags = flags & DecodeOption.DO_PAD_MASK;
        int term_flags = flags & DecodeOption.DO_TERM_MASK;
        char[] result = new char[len]; int dest_ix = 0;

        int[] dpos = new int[1]; dpos[0] = 0;
        boolean success = true;
        boolean[] padded = new boolean[1];
        char[] qbuf = new char[4];

        while (dpos[0] < len) {
            int qlen = getNextQuantum(parse_flags, (DecodeOption.DO_PAD_NO == pad_flags), data,
                    len, dpos, qbuf, padded);
            char c = (char) ((qbuf[0] << 2) | ((qbuf[1] >> 4) & 0x3));
            if (qlen >= 2) {
                result[dest_ix++] = c;
                c = (char) (((qbuf[1] << 4) & 0xf0) | ((qbuf[2] >> 2) & 0xf));
                if (qlen >= 3) {
                    result[dest_ix++] = c;
                    c = (char) (((qbuf[2] << 6) & 0xc0) | (qbuf[3]));
                    if (qlen >= 4) {
                        result[dest_ix++] = c; c = 0;
                    }
                }
            }
            if (qlen < 4) {
                if (DecodeOption.DO_TERM_ANY != term_flags && c != 0) {
                    success = false;
                }
                if (DecodeOption.DO_PAD_YES == pad_flags && !padded[0]) {
                    success = false;
                }
                break;
            }
        }
        if (DecodeOption.DO_TERM_BUFFER == term_flags) {
            if (dpos[0] != len) {
                success = false;
            }
        }
        if (null != data_used) {
            data_used[0] = dpos[0];
        }
        if (success) {
            int nullByteIndex = -1;
            for (int i = 0; i < result.length; i++) {
                if (result[i] == '\0') {
                    nullByteIndex = i;
                    break;
                }
            }
            return nullByteIndex != -1 ? new String(result, 0, nullByteIndex) : new String(result);
        }
        else {
            return "";
        }
    }

    public static boolean isBase64Encoded(String str){
        for(int i=0;i<str.length();i++){
            boolean isBase64Char=isBase64Char(str.charAt(i)) || str.charAt(i) == PAD_CHAR;
            if(!isBase64Char){
                return false;
            }
        }
       return true;
    }
   public static String Encode(byte[] data){
        return encodeFromArray(data,data.length);

    }

    public static String Decode(byte[] data,int flags){

        return DecodeFromArray(data,data.length,flags,null);
    }

    public static void main(String[] args){

       String encodeStr=Encode("666666".getBytes());
        System.out.println(encodeStr);
        String decodeStr=Decode("".getBytes(),DecodeOption.DO_STRICT);
        System.out.println(decodeStr);
        try{
            String newPassword = Decode( "".getBytes(""), DecodeOption.DO_STRICT );
            System.out.println(""+newPassword);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}

/*
 * Holds process-wide registration state in static fields and derives a six-digit license code from
 * the phone's device ID. init must run first: it clears all state through reset, then stores the
 * ID read from TelephonyManager. calcLicense appends a fixed "6" to that ID and passes it to
 * Encryption. Encryption runs SHA-1 over a string of '0' and '1' characters, turns the five hash
 * words into decimal digits and returns six of them. The registered and expired flags change only
 * through their setters.
 */
package mellerel.net.moto;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Every member is static, so this state is shared by every caller in the process, and the private
 * constructor keeps the class from being instantiated.
 */
public class Register {
	public static final int MODE_NONE 		= 0x00;
	public static final int MODE_REGISTER 	= 0x01;
	public static final int MODE_TRY 		= 0x02;
	/**
	 * Public and writable from anywhere; reset does not touch it, so it keeps its value across
	 * calls to init.
	 */
	public static int mMode = MODE_NONE;
	
	private static boolean mRegisted = false;
	private static boolean mExpired = false;
	private static int mTryTimes = 0;
	private static long mStartTime = 0;
	private static long mCurrentTime = 0;
	private static String mDeviceId = null;
	
	private Register() {
		
	}
	
	/**
	 * Returns false only when the telephony service is missing. Because reset has already run by
	 * then, a failed init leaves mDeviceId null, and calcLicense then returns null.
	 */
	public static boolean init(Context context) {
		reset();
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr == null) {
			return false;
		}
		
		mDeviceId = phoneMgr.getDeviceId();
		return true;
	}
	
	public static boolean isRegisted() {
		return mRegisted;
	}
	
	public static void setRegisted(boolean bRegist) {
		mRegisted = bRegist;
	}
	
	public static boolean isExpired() {
		return mExpired;
	}
	
	public static void setExpired(boolean bExpired) {
		mExpired = bExpired;
	}
	
	public static String getDeviceId() {
		return mDeviceId;
	}
	
	/**
	 * Returns null whenever no device ID is stored, whether init was never called, failed, or
	 * reset ran since. Example: ID "123" becomes "1236", a 32-bit binary message that fits in one
	 * SHA-1 block.
	 */
	public static String calcLicense() {
		String licenseStr = null;
		if (mDeviceId != null) {
			String originString = mDeviceId + "6";
			
			licenseStr = Encryption(originString);
		}
		
		return licenseStr;
	}
	
	/**
	 * Clears every field except mMode; init calls it first so an older device ID never survives a
	 * new init.
	 */
	protected static void reset() {
		mRegisted = false;
		mExpired = false;
		mTryTimes = 0;
		mStartTime = 0;
		mCurrentTime = 0;
		mDeviceId = null;
	}
	
	
	/**
	 * Builds the message as text of '0' and '1' characters, pads it to whole 512-bit blocks,
	 * compresses each block into the five-word state, and returns characters 4 to 9 of the decimal
	 * string built from that state.
	 */
	public static String Encryption(String OriginString){
	        //constants and variables for Hashing
	        //there are multiple constants constant #, where # is the particular round of hashing.
	        //SHA-1 hash of the string; six digits of a decimal rendering of the hash state are returned.
	        
	        int messageWords[] = new int[80];
	        int hashState[] = new int[5];
	        // Standard SHA-1 round constants, one per 20-step stage, followed by the SHA-1 initial
	        // hash words.
	        int roundConstant0 = 0x5a827999;
	        int roundConstant1 = 0x6ed9eba1;
	        int roundConstant2 = 0x8f1bbcdc;
	        int roundConstant3 = 0xca62c1d6;
	        int initHashA = 0x67452301;
	        int initHashB = 0xefcdab89;
	        int initHashC = 0x98badcfe;
	        int initHashD = 0x10325476;
	        int initHashE = 0xc3d2e1f0;
	        int workA;
	        int workB;
	        int workC;
	        int workD;
	        int workE;
	        int tempSum = 0;
	        //initialize the hashState variables with the initial hash values, each to a corresponding final hash variable
	        hashState[0] = initHashA;
	        hashState[1] = initHashB;
	        hashState[2] = initHashC;
	        hashState[3] = initHashD;
	        hashState[4] = initHashE;
	        StringBuffer BinaryOriginMessage = new StringBuffer("");
	        long MessageLength = 0;
	        long padBits = 0;
	        long currentChar;
	        String binaryBlock;
	        //decimal digit string of the final hash state
	        StringBuffer workStr = new StringBuffer("");
	        String paddedBits;
	        char originMessage[] = OriginString.toCharArray();

	        //create a binary string out of the entire message
	        for (int i=0;i<originMessage.length;i++){
	            // Each char is written as at least 8 binary digits; the nested checks add one
	            // leading zero per power of two the value falls below, e.g. 'A' (65) is 1000001,
	            // seven digits, so exactly one zero is added.
	            currentChar = (long)originMessage[i];
	            //left-pad the binary value of the character with zeros to 8 bits
	            if (currentChar < 128) {
	                BinaryOriginMessage.append("0");
	                if (currentChar < 64) {
	                    BinaryOriginMessage.append("0");
	                    if(currentChar < 32) {
	                        BinaryOriginMessage.append("0");
	                        if(currentChar < 16) {
	                            BinaryOriginMessage.append("0");
	                            if(currentChar < 8) {
	                                BinaryOriginMessage.append("0");
	                                if(currentChar < 4) {
	                                    BinaryOriginMessage.append("0");
	                                    if(currentChar < 2) {
	                                        BinaryOriginMessage.append("0");
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	            //attach the binary value of current character to the binary string
	            BinaryOriginMessage.append(Long.toString(currentChar, 2));
	        }
	        //Preprocess the binary message
	        MessageLength = BinaryOriginMessage.length();
	        //number of bits in the last, partial 512 bit block
	        padBits = MessageLength%512;
	        //number of padding bits needed to reach 448 bits modulo 512
	        if (padBits<448) {
	            // Example: 24 message bits leave 424 bits to fill, so the '1' plus 423 zeros bring
	            // the total to 448, and the 64 length bits complete one 512-bit block; a remainder
	            // of 448 or more pushes the padding into an extra block.
	            padBits = (long)448-padBits;
	        } else if (padBits>=448) {
	            //no room left for the 64 bit length in this block, so pad into the next one
	            padBits = ((long)448)-padBits+(long)512;
	        }
	        //pad with '1' because its the standard
	        BinaryOriginMessage.append("1");
	        //append the '0' bits up to 448 bits modulo 512
	        for (int i=0; i<padBits-1;i++){
	            // Only padBits-1 zeros are added because the '1' already counts as one of the
	            // padding bits.
	            BinaryOriginMessage.append("0");
	        }
	        //append the message length in bits as a 64 bit value, pad with zeros if necessary
	        binaryBlock = Long.toBinaryString(MessageLength);
	        // The length is the count of binary characters, left-padded to exactly 64 digits so
	        // the padded text is a whole multiple of 512 long.
	        if (binaryBlock.length()<64){
	            padBits = 64 - binaryBlock.length();
	            for (int i=0;i<padBits; i++){
	                BinaryOriginMessage.append("0");
	            }
	        }

	        BinaryOriginMessage.append(binaryBlock);
	        paddedBits = BinaryOriginMessage.toString();
	        // padBits is reused here as the number of 512-bit blocks.
	        padBits = (BinaryOriginMessage.length() / 512);
	        //run the hash function over each 512 bit block
	        for(int n=0; n<padBits;n++)
	        {
	            binaryBlock = paddedBits.substring(n*512,(n+1)*512);
	            //loop through the block and split into 16 individual 32bit words
	            for (int i=0; i<16;i++)
	            {
	                //Integer.valueOf cannot parse a 32 bit value with the top bit set,
	                //so parse the low 31 bits and set the top bit manually
	                if((Integer.valueOf(binaryBlock.substring(i*32,i*32+1))).intValue() ==1){
	                    // With the top bit 1, the remaining 31 digits parse as a non-negative int
	                    // and OR-ing 0x80000000 restores the sign bit, giving the same 32-bit
	                    // pattern.
	                    messageWords[i]=(Integer.valueOf(binaryBlock.substring(i*32+1,(i+1)*32),2) | 0x80000000);
	                } else {
	                    //case for the first bit being a 0
	                    messageWords[i]=(Integer.valueOf(binaryBlock.substring(i*32,(i+1)*32),2) | 0);
	                }
	            }
	            //create 80 words...this is taken from the 16 original and then continues
	            //to bitwise arithmetic of original 16
	            for (int i=16;i<80;i++){
	                // Each new schedule word is the XOR of four earlier words, rotated left by one
	                // bit; >>> keeps the rotation from dragging in sign bits.
	                messageWords[i]=messageWords[i-16]^messageWords[i-14]^messageWords[i-8]^messageWords[i-3];
	                messageWords[i]=(messageWords[i]<<1)|(messageWords[i]>>>31);
	            }
	            //start the hashing rounds

	            workA=hashState[0];
	            workB=hashState[1];
	            workC=hashState[2];
	            workD=hashState[3];
	            workE=hashState[4];

	            // Each of the 80 steps picks its function and constant by i in blocks of 20:
	            // choose for 0-19, parity for 20-39 and 60-79, majority for 40-59. The sum adds A
	            // rotated left by 5, and every addition wraps modulo 2^32 through int overflow.
	            for (int i=0; i<80;i++){

	                if (i>=0 && i<20){
	                    tempSum=workE+((workB&workC)^(~workB&workD))+((workA<<5)|(workA>>>27))+messageWords[i]+roundConstant0;
	                }
	                if (i>=20 && i< 40){
	                    tempSum=workE+(workB^workC^workD) + ((workA<<5)|(workA>>>27))+messageWords[i]+roundConstant1;
	                }
	                if (i>=40 && i<60){
	                    tempSum=workE+((workB&workC)^(workB&workD)^(workC&workD)) + ((workA<<5)|(workA>>>27))+messageWords[i]+roundConstant2;
	                }
	                if (i>=60 && i<80){
	                    tempSum=workE+(workB^workC^workD) + ((workA<<5)|(workA>>>27))+messageWords[i]+roundConstant3;
	                }
	                // Shift the working words down one place; C receives B rotated left by 30.
	                workE=workD;
	                workD=workC;
	                workC=(workB<<30)|(workB>>>2);
	                workB=workA;
	                workA=tempSum;
	            }
	            // Adding the block result into the running state chains each block onto the ones
	            // before it.
	            hashState[0]+=workA;
	            hashState[1]+=workB;
	            hashState[2]+=workC;
	            hashState[3]+=workD;
	            hashState[4]+=workE;

	        }
	        // Negative words have their sign bit cleared and are written without padding; other
	        // words get one leading zero per threshold they fall below (16^7 down to 16, then 1),
	        // so a zero word becomes eight zeros followed by "0".
	        for(int i=0;i<5;i++){
	            //negative words lose their sign bit and are appended without padding
	            if (hashState[i]<0){
	                hashState[i] = hashState[i]&0x7fffffff;
	                workStr.append(Long.toString((long)hashState[i],10));
	            } else {
	                //pre pad with zeros, one for each hex digit threshold the value is below
	                if (hashState[i]<268435456){
	                    workStr.append("0");
	                    if (hashState[i]<16777216){
	                        workStr.append("0");
	                        if (hashState[i]<1048576){
	                            workStr.append("0");
	                            if (hashState[i]<65536){
	                                workStr.append("0");
	                                if (hashState[i]<4096){
	                                    workStr.append("0");
	                                    if (hashState[i]<256){
	                                        workStr.append("0");
	                                        if (hashState[i]<16){
	                                            workStr.append("0");
	                                            if (hashState[i]<1)
	                                                workStr.append("0");
	                                        }
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	                workStr.append(Long.toString(hashState[i],10));

	            }
	        }
	    	
	        String subRet = workStr.toString();
	        // Indexes 4 through 9 may come from the first hash word alone or from the first two,
	        // depending on how many digits the first word produced.
	        return subRet.substring(4, 10);
	    }
}

/*
 * Holds the shared constants the server uses to read panel data. These are bit masks for input,
 * output, area and panel status words, 12-bit event codes with flag bits above them, SIA block
 * types and two-letter command strings, zone mode values, analog input type codes, an EEPROM field
 * table and a list of Contact ID codes. Behaviour lives in three methods: getModelname, LoraDBm,
 * and GetVoltage, which scales a raw reading only when the instance was built with the CIRRUS4T
 * ID. Each constructor sets only one of the two instance fields, Model or ModelID. Many public
 * static ints are not final, so an assignment anywhere changes the value that every reader sees.
 */
package com.ralrenor.server.models;

/*
Static values for any model
Methods common for all models
*/

public  class  AbsModel {
	
	/**
	 * Fits inside the 12-bit event number range, since 0x0CC6 is below M_MAX_EVENT (0x0FFF), so
	 * masking with M_EVENT_NUM leaves it unchanged.
	 */
	public static final int ADD_DATETIME = 0x0CC6;
	
	// Model configuration
	private String Model;
	/**
	 * Set by AbsModel(int) for that instance alone, and read by GetVoltage. A model built by name
	 * only keeps 0.
	 */
	private int ModelID;
	
		
	// Model IDs
	public static int CIRRUS4T = 64;
	
	// PCBs configuration
	
	public static int NUM_ZONES_PCB      	= 6            ;
	/**
	 * These sizes are plain static ints rather than constants, so code that sizes arrays from them
	 * takes whatever value they hold at that moment.
	 */
	public static int NUM_OUTPUT_PCB     	= 2            ;
	public static int MAX_ZONAS           	= 64           ;
	public static int MAX_AREAS           	= 8 	       ;
	public static int MAX_OUTPUTS         	= 8 	       ;


	/**
	 * Masks for a 16-bit input status word. Test each single bit with &. M_IN_CNT_AUTBY is a
	 * three-bit field (bits 8 to 10) and must be shifted to be read: for status 0x0A03, (0x0A03 &
	 * 0x0700) >> 8 = 2, bit 0x0800 shows autobypass, and 0x0003 shows detect and alarm.
	 */
	public static int M_IN_DETECT			= 0x0001;
	public static int M_IN_ALARM			= 0x0002;
	public static int M_IN_MEMALARM		= 0x0004;
	public static int M_IN_DELAY			= 0x0008;
	public static int M_IN_BYPASS			= 0x0010;
	public static int M_IN_FAILURE			= 0x0020;
	public static int M_IN_MASKING			= 0x0040;
	public static int M_IN_TAMPER			= 0x0080;
	public static int M_IN_CNT_AUTBY		= 0x0700;
	public static int M_IN_AUTOBYPASS		= 0x0800;
	public static int M_IN_RES1000			= 0x1000;
	public static int M_IN_RES2000			= 0x2000;
	public static int M_IN_RES4000			= 0x4000;
	public static int M_IN_ARM				= 0x8000;



	/**
	 * An 8-bit set whose values reuse the low bits of the M_IN_ masks, so a word must be tested
	 * against the set meant for it: 0x01 means alarm here but detect in M_IN_DETECT.
	 */
	public static int M_IN_MZALARM			= 0x01;
	public static int M_IN_MZFAILURE		= 0x02;
	public static int M_IN_MZMASKING		= 0x04;
	public static int M_IN_MZTAMPER		= 0x08;
	public static int M_IN_MZHOLDUP		= 0x10;	// Special
	public static int M_IN_MZNIGHTBYPASS	= 0x20;
	public static int M_IN_MZBYPASS		= 0x40;
	public static int M_IN_MZACK			= 0x80;


	/**
	 * Single-bit masks for an 8-bit input status byte. They also reuse values from the other mask
	 * sets, so the meaning of a bit depends on which byte it came from.
	 */
	public static int M_STIN_DETECT		= 0x0001;
	public static int M_STIN_TAMPER		= 0x0002;
	public static int M_STIN_LOWBATT		= 0x0004;
	public static int M_STIN_FAILTEST		= 0x0008;
	public static int M_STIN_SELFTESTFAIL	= 0x0010;
	public static int M_STIN_FAILURE		= 0x0020;
	public static int M_STIN_MASKING		= 0x0040;
	public static int M_STIN_SETUP			= 0x0080;

	/**
	 * Output status byte. 0x80 marks setup, mirroring M_STIN_SETUP for inputs, and each other bit
	 * is one flag tested with &.
	 */
	public static int M_STOUT_ON			= 0x01;
	public static int M_STOUT_TAMPER		= 0x02;
	public static int M_STOUT_LOWBATT		= 0x04;
	public static int M_STOUT_FAILTEST		= 0x08;
	public static int M_STOUT_FAILSEFLTEST	= 0x10;
	public static int M_STOUT_FAILURE		= 0x20;
	public static int M_STOUT_SILENT		= 0x40;
	public static int M_STOUT_SETUP		= 0x80;

	/**
	 * Area status byte. Several flags can be set together, for example 0x03 is an enabled and
	 * armed area.
	 */
	public static int M_AREA_ENABLED		= 0x01;
	public static int M_AREA_ARM			= 0x02;
	public static int M_AREA_NIGHT			= 0x04;
	public static int M_AREA_PERIMETER		= 0x08;
	public static int M_AREA_IN			= 0x10;
	public static int M_AREA_OUT			= 0x20;

	/**
	 * Panel status byte. All eight bits are in use, so a value of 0xFF has every listed condition
	 * set.
	 */
	public static int M_STPANEL_MEM_ALARM	= 0x01;
	public static int M_STPANEL_PREFIRE	= 0x02;
	public static int M_STPANEL_ERROR_TIME	= 0x04;
	public static int M_STPANEL_FAIL_ALARMTX= 0x08;
	public static int M_STPANEL_LEVEL3DIS	= 0x10;	// After third invalid code
	public static int M_STPANEL_LEVEL4DIS	= 0x20;	// After Fourth invalid code
	public static int M_STPANEL_ACFAIL		= 0x40;
	public static int M_STPANEL_LOWBATT	= 0x80;


	// Access rights kernel Flags
	public static int KERNEL_ACCESS_RIGHTS = 0x00;
	/**
	 * KERNEL_ACCESS_RIGHTS is 0, so it cannot be tested with &; kernel rights are the case where
	 * no right bit is set, and UMASTER is the single bit 0x01.
	 */
	public static int UMASTER_ACCESS_RIGHTS= 0x01;

	// EEPROM Table
	public static int sizeofCirrusModel = 36;
	/**
	 * Flat table of four strings per field: name, type, count and hex address. Nine fields give 36
	 * strings, matching sizeofCirrusModel, so field i starts at index 4*i, and adding a field
	 * means updating that size too. Addresses contain hex digits and are read base 16:
	 * LuxPwrPeriods (index 20) holds 12 items from 0x6C4, so the next free address would be 0x6D0.
	 */
	public static String[] Cirrustb		= {	"setserial"     ,"nibble8","4"  ,"6A0" ,
											"hSunRise"      ,"byte"   , "1" , "6C0",
											"mSunRise"      ,"byte"   , "1" , "6C1",
											"hSunSet"       ,"byte"   , "1" , "6C2",
											"mSunSet"       ,"byte"   , "1" , "6C3",
											"LuxPwrPeriods"	,"arrayby", "12", "6C4",
											"LuxSt"         ,"byte"   , "1" , "D70",
											"LuxPwr"        ,"byte"   , "1" , "D71",
											"FWUpt"         ,"FTP"   , "1" , "DC0000"};


	/**
	 * Event numbers occupy the low 12 bits (see M_EVENT_NUM). For many of them the hex digits
	 * match a string in ContactID, for example EVENT_ALARM_TAMPER 0x0137 and "137", but the order
	 * of declaration is not numeric order.
	 */
	public static final int EVENT_MEDICAL_EMERGENCY = 0x0100;
	public static final int EVENT_ALARM_FIRE = 0x0110;
	public static final int EVENT_SMOKE_DETECTOR = 0x0111;
	public static final int EVENT_COMBUSTION = 0x0112;
	public static final int EVENT_FLOODING = 0x0113;
	public static final int EVENT_HEAT = 0x0114;
	public static final int EVENT_FIRE_PULSE = 0x0115;
	public static final int EVENT_FLAME = 0x0117;
	public static final int EVENT_PREFIRE = 0x0118;
	public static final int EVENT_HOLDUP = 	0x0120;
	public static final int EVENT_AMBUSH_CODE = 0x0121;
	public static final int EVENT_SILENT_HOLDUP = 	0x0122;
	public static final int EVENT_AUDIBLE_HOLDUP = 0x0123;
	public static final int EVENT_ALARM_BURGLARY = 0x0130;
	public static final int EVENT_ALARM_PERIMETRAL = 0x0131;
	public static final int EVENT_ALARM_INTERIOR = 0x0132;
	public static final int EVENT_ALARM_24H = 0x0133;
	public static final int EVENT_ALARM_INOUT = 0x0134;
	public static final int EVENT_ALARM_DAY = 0x0135;
	public static final int EVENT_ALARM_EXTERIOR = 0x0136;
	public static final int EVENT_ALARM_TAMPER = 0x0137;
	public static final int EVENT_BURGLARY_PREALARM = 0x0138;
	public static final int EVENT_GENERIC_ALARM = 0x0140;
	public static final int EVENT_OPEN_LOOP = 0x0141;
	public static final int EVENT_SHORT_LOOP = 0x0142;
	public static final int EVENT_AVERY_MODULE = 0x0143;
	public static final int EVENT_TAMPER_MODULE = 0x0145;
	public static final int EVENT_GENERIC_24H = 0x0150;
	public static final int EVENT_GAZ_DETECTOR = 0x0151;
	public static final int EVENT_ALARM_FREEZER = 0x0152;
	public static final int EVENT_WATER_FLOW = 	0x0154;
	public static final int EVENT_GLASS_BREAK = 0x0155;
	public static final int EVENT_LOW_GAZ_LEVEL = 0x0157;
	public static final int EVENT_HIGH_TEMPERATURE = 0x0158;
	public static final int EVENT_LOW_TEMPERATURE = 0x0159;
	public static final int EVENT_HIGH_ANALOG = 0x015a;
	public static final int EVENT_LOW_ANALOG = 0x015b;
	public static final int EVENT_FIRST_ZALARM = 0x01FA;
	public static final int EVENT_VENTILACION = 0x0161;
	public static final int EVENT_CO_DETECTED = 0x0162;
	public static final int EVENT_HIGH_HUMIDITY = 0x0168;
	public static final int EVENT_GEOFENCE_ENTRY = 0x016A;
	public static final int EVENT_GEOFENCE_EXIT = 0x016B;
	public static final int EVENT_LOW_WATER_PRESSURE = 0x0201;
	public static final int EVENT_LOW_CO2_LEVEL = 0x0202;
	public static final int EVENT_LOW_WATER_LEVEL = 0x0204;
	public static final int EVENT_PUMP_ACTIVATED = 0x0205;
	public static final int EVENT_PUMP_FAIL = 0x0206;
	public static final int EVENT_SYSTEM_AVERY = 0x0300;
	public static final int EVENT_AC_FAIL = 0x0301;
	public static final int EVENT_LOW_BATT = 0x0302;
	public static final int EVENT_SYSTEM_RESET = 0x0305;
	public static final int EVENT_PROG_CHANGE = 0x0306;
	public static final int EVENT_ZONE_SENTINEL = 0x0307;
	public static final int EVENT_SYS_SHUTDOWN = 0x0308;
	public static final int EVENT_BATT_MISSING = 0x0311;
	public static final int EVENT_AVERY_SIREN_RELAY = 0x0320;
	public static final int EVENT_AVERY_SIREN1 = 0x0321;
	public static final int EVENT_AVERY_SIREN2 = 0x0322;
	public static final int EVENT_MODULE_FAIL = 0x0333;
	public static final int EVENT_FAIL_REPEATER = 0x0334;
	public static final int EVENT_PRINTER_OUTOFPAPER = 0x0335;
	public static final int EVENT_LIGHTING_DRIVER_FAILURE = 0x033A;
	public static final int EVENT_RF_JAMMING = 0x0344;
	public static final int EVENT_GEN_COMFAILURE = 0x0350;
	public static final int EVENT_PHONE_LINE_AVERY = 0x0351;
	public static final int EVENT_PHONE_LINE2_AVERY = 0x0352;
	public static final int EVENT_COMM_FAIL = 0x0354;
	public static final int EVENT_WSWR_FAILURE = 0x0357;
	public static final int EVENT_ETH_LINE_AVERY = 0x035E;
	public static final int EVENT_WIFI_LINE_AVERY = 0x035F;
	public static final int EVENT_AVERY_HOLDUP = 0x0376;	// 886
	public static final int EVENT_SENSOR_AVERY = 0x0380;
	public static final int EVENT_AVERY_WIRELESS_TX = 0x0381;
	public static final int EVENT_SENSOR_TAMPER = 0x0383;
	public static final int EVENT_LOWBATT_WIRELESSTX = 0x0384;
	public static final int EVENT_SENSOR_MASKING =  0x0388;
	public static final int EVENT_ARM_AREA = 0x0402;
	public static final int EVENT_ARM_USER = 0x0401;
	public static final int EVENT_ARM_AUTOMATIC = 0x0403;
	public static final int EVENT_ARM_CANCEL = 0x0406;
	public static final int EVENT_REMOTE_ARM = 0x0407;
	public static final int EVENT_QUICK_ARM = 0x0408;
	public static final int EVENT_ARM_KEY = 0x0409;
	public static final int EVENT_ACCESS_DENIED = 0x0421;
	public static final int EVENT_ACCESS_GRANTED = 0x0422;
	public static final int EVENT_ACCESS_FORCED = 0x0423;
	public static final int EVENT_EGRESS_DENIED = 0x0424;
	public static final int EVENT_EGRESS_GRANTED = 0x0425;
	public static final int EVENT_ACCESS_BEACON_GRANTED = 0x042A;
	public static final int EVENT_ACCESS_BEACON = 0x042B;
	public static final int EVENT_ACCESS_BEACON_CANCEL = 0x042C;
	public static final int EVENT_ACCESS_BEACON_DOOR = 0x042D;
	public static final int EVENT_ACCESS_BEACON_PANIC = 0x042E;
	public static final int EVENT_ACCESS_BEACON_FAIL = 0x042F;
	/**
	 * Written without a leading zero but equal to 0x0441; leading zeros in hex literals do not
	 * change the value.
	 */
	public static final int EVENT_STAY_ARMING = 0x441;
	public static final int EVENT_DOWNLOAD_ENTRY = 0x442;
	public static final int EVENT_EXCEPTION_CLOSE = 0x0450;
	public static final int EVENT_EARLY_CLOSE = 0x0451;
	public static final int EVENT_LATE_CLOSE = 0x0452;
	public static final int EVENT_FAILED_TOCLOSE = 0x0454;
	public static final int EVENT_FORCED_CLOSE = 0x04FC;
	public static final int EVENT_SIREN1_CANCEL = 0x0521;
	public static final int EVENT_SIREN2_CANCEL = 0x0522;
	public static final int EVENT_ALARM_RELAY_CANCEL = 0x0523;
	public static final int EVENT_CANCEL_COMM = 0x0550;
	public static final int EVENT_DIALER_CANCEL = 0x0551;
	public static final int EVENT_WIRELESS_TX_CANCEL = 0x0552;
	public static final int EVENT_ZONE_BYPASS = 0x0570;
	public static final int EVENT_FIRE_BYPASS = 0x0571;
	public static final int EVENT_24H_BYPASS = 0x0572;
	public static final int EVENT_BURGLARY_BYPASS = 0x0573;
	public static final int EVENT_MANUAL_TEST = 0x0601;
	public static final int EVENT_PERIODIC_TEST = 0x0602;
	public static final int EVENT_WIRELESS_TEST = 0x0603;
	public static final int EVENT_FIRE_TEST = 0x0604;
	public static final int EVENT_LISTENIN_ON = 0x0606;
	public static final int EVENT_WALK_TEST = 0x0607;
	public static final int EVENT_VIDEO_TRANSMISSION = 0x0609;
	public static final int EVENT_TEST_AN = 0x060A;
	public static final int EVENT_TEST_IP = 0x0610;
	public static final int EVENT_LOG_50PC = 0x0622;
	public static final int EVENT_LOG_90PC = 0x0623;
	public static final int EVENT_LOG_FULL = 0x0624;
	public static final int EVENT_DATEHOUR_CHANGE = 0x0625;
	public static final int EVENT_DATEHOUR_LOST = 0x0626;
	public static final int EVENT_PROGRAM_MODE_ENTRY =  0x0627;
	public static final int EVENT_PROGRAM_MODE_EXIT =  0x0628;
	public static final int EVENT_DATEHOUR_STAMP = 0x0629;
	public static final int EVENT_NON_IHAS_INTERFACE = 0x062A;
	public static final int EVENT_CALENDAR_CHANGE = 0x0630;
	public static final int EVENT_OUT_ACTIVATION = 0x0700;

	// Historic Events are presented by 7 Bytes per Event

	public static final int NUM_ZSTATUS_PEREVENT = 7;
	/**
	 * One code for each group of NUM_ZSTATUS_PEREVENT zones. Following the name ranges, zone n
	 * (counting from 1) falls in 0x0FD0 + (n-1)/7: zone 30 gives 29/7 = 4, so 0x0FD4. The sixteen
	 * codes up to 0x0FDF cover 16*7 = 112 zones.
	 */
	public static final int EVENT_IN_STATUS_1_7 = 0x0FD0;
	public static final int EVENT_IN_STATUS_8_14 = 0x0FD1;
	public static final int EVENT_IN_STATUS_15_21 = 0x0FD2;
	public static final int EVENT_IN_STATUS_22_28 = 0x0FD3;
	public static final int EVENT_IN_STATUS_29_35 = 0x0FD4;
	public static final int EVENT_IN_STATUS_36_42 = 0x0FD5;
	public static final int EVENT_IN_STATUS_43_49 = 0x0FD6;
	public static final int EVENT_IN_STATUS_50_56 = 0x0FD7;
	public static final int EVENT_IN_STATUS_57_63 = 0x0FD8;
	public static final int EVENT_IN_STATUS_64_70 = 0x0FD9;
	public static final int EVENT_IN_STATUS_71_77 = 0x0FDA;
	public static final int EVENT_IN_STATUS_78_84 = 0x0FDB;
	public static final int EVENT_IN_STATUS_85_91 = 0x0FDC;
	public static final int EVENT_IN_STATUS_92_98 = 0x0FDD;
	public static final int EVENT_IN_STATUS_99_105 = 0x0FDE;
	public static final int EVENT_IN_STATUS_106_112 = 0x0FDF;
	/**
	 * The low and high halves form one 16-bit word as (STATUS1 value << 8) | STATUS0 value.
	 */
	public static final int EVENT_SYS_STATUS0 = 0x0FF0;	// Low 8 Bits
	public static final int EVENT_SYS_STATUS1 = 0x0FF1;	// Hight 8 bits
    public static final int EVENT_SYS_STATUS2 = 0x0FF2;	// Time Bypass Timer 1
    public static final int EVENT_SYS_STATUS3 = 0x0FF3;	// Time Bypass Timer 2

	/**
	 * Same low/high split as the system status pair, for areas and for outputs.
	 */
	public static final int EVENT_AREA_STATUS0 = 0x0FF4;   // Low Bits
	public static final int EVENT_AREA_STATUS1 = 0x0FF5;   // High Bits
	public static final int EVENT_OUT_STATUS0 = 0x0FF6;    // Low Bits
	public static final int EVENT_OUT_STATUS1 = 0x0FF7;    // Hight Bits
	public static final int EVENT_AREA_STATUS = 0x0FF8;
	public static final int EVENT_OUT_STATUS = 0x0FF9;
	public static final int EVENT_IN_STATUS = 0x0FFA;
	public static final int EVENT_OUT_STATUSR = 0x0FFB;
	public static final int EVENT_IN_STATUSR = 0x0FFC;


	/**
	 * The low 12 bits of an event word hold its number and the top nibble holds flags. For 0x8137,
	 * & M_EVENT_NUM gives 0x0137 and & M_EVENT_NEW is nonzero. M_EVENT_AREA covers the same four
	 * bits as the NEW, NOTREPORT, GEO and AN flags, so the top nibble is read one way or the other
	 * depending on context. M_EVENT_REST is 0 and names the state where the NEW bit is clear;
	 * testing with it and & always gives 0.
	 */
	public static final int M_MAX_EVENT = 0x0FFF;
	public static final int M_EVENT_NEW =  0x8000;
	public static final int M_EVENT_REST = 0;
	public static final int M_EV_NOTREPORT = 0x4000;
	public static final int M_GEO_EVENT = 0x2000;
	public static final int M_AN_EVENT =  0x1000;
	public static final int M_EVENT_AREA = 0xF000;
	public static final int M_EVENT_NUM =	0x0FFF;

	//#GLOBAL TYPES
	public static final int SIA_BLOCKTYPE_END_OF_DATA	= 0x30;
	/**
	 * All global types lie between 0x30 and 0x39. No block type below uses that range, so one byte
	 * is enough to tell the two groups apart.
	 */
	public static final int SIA_BLOCKTYPE_WAIT			= 0x31;
	public static final int SIA_BLOCKTYPE_ABORT		= 0x32;
	public static final int SIA_BLOCKTYPE_RES_3		= 0x33;
	public static final int SIA_BLOCKTYPE_RES_4		= 0x34;
	public static final int SIA_BLOCKTYPE_RES_5		= 0x35;
	public static final int SIA_BLOCKTYPE_ACK_AND_STANDBY		=0x36;
	public static final int SIA_BLOCKTYPE_ACK_AND_DISCONNECT   =0x37;
	public static final int SIA_BLOCKTYPE_ACKNOLEDGE			=0x38;
	public static final int SIA_BLOCKTYPE_REJECT 		= 0x39;

	/**
	 * The alternate acknowledge and reject values are the main ones minus 0x30: 0x38 - 0x30 = 0x08
	 * and 0x39 - 0x30 = 0x09.
	 */
	public static final int SIA_BLOCKTYPE_ALT_ACKNOLEDGE = 0x08;
	public static final int SIA_BLOCKTYPE_ALT_REJECT = 0x09;

	//#BLOCK TYPES
	public static final int SIA_BLOCKTYPE_CONTROL 		= 0x43;
	/**
	 * Block type bytes. They are not declared in numeric order; for example CONFIGURATION (0x40)
	 * comes after PROGRAM (0x50), so a lookup must match each value rather than rely on position.
	 */
	public static final int SIA_BLOCKTYPE_ENVIRONMENTAL= 0x45;
	public static final int SIA_BLOCKTYPE_NEW_EVENT 	= 0x4e;
	public static final int SIA_BLOCKTYPE_OLD_EVENT 	= 0x4f;
	public static final int SIA_BLOCKTYPE_PROGRAM		= 0x50;
	public static final int SIA_BLOCKTYPE_CONFIGURATION= 0x40;
	public static final int SIA_BLOCKTYPE_REMOTE_LOGIN	= 0x3f;
	public static final int SIA_BLOCKTYPE_ACCOUNT_ID	= 0x23;
	public static final int SIA_BLOCKTYPE_ORIGIN_ID	= 0x26;
	public static final int SIA_BLOCKTYPE_ASCII		= 0x41;
	public static final int SIA_BLOCKTYPE_EXTENDED		= 0x58;
	public static final int SIA_BLOCKTYPE_LISTEN_IN	= 0x4c;
	public static final int SIA_BLOCKTYPE_VCHN_REQUEST	= 0x56;
	public static final int SIA_BLOCKTYPE_VCHN_FRAME	= 0x76;
	public static final int SIA_BLOCKTYPE_VIDEO		= 0x49;


	/**
	 * Two-letter command codes. These are String constants, so compare incoming codes with equals,
	 * since == only matches the same object.
	 */
	public static final String SIAC_SETAREA	="SA";
	public static final String SIAC_SETBYPASS	="SB";
	public static final String SIAC_SETSOUNDER	="SS";
	public static final String SIAC_SETWARNING	="SW";
	public static final String SIAC_OUTPULSE	="OP";
	public static final String SIAC_OUTRELAY	="OR";
	public static final String SIAC_LISTENIN	="LN";
	public static final String SIAC_KILL_LISTENIN	="LK";
	public static final String SIAC_TRAPACCOUNT	="TP";
	public static final String SIAC_TRAPCANCEL		="TC";

	// Old Commands
	public static final String SIAP_SETPHONE	="PH";
	/**
	 * None of these codes repeats an SIAC code, so a two-letter code alone tells which set it
	 * belongs to. The open and close time commands come in pairs (OA/OB, CA/CB), each with a
	 * matching delete code (OX, CX).
	 */
	public static final String SIAP_DAYLIGHTSAVING	="DS";
	public static final String SIAP_TESTINTERVAL	="TI";
	public static final String SIAP_TESTTIME="TT";
	public static final String SIAP_USERCODE	="UC";
	public static final String SIAP_USERDELETE="UX";
	public static final String SIAP_TRANSMITTERTIME="RT";
	public static final String SIAP_ENTRYDELAY	="EI";
	public static final String SIAP_EXITDELAY	="EO";
	public static final String SIAP_AUTOARM	="AA";
	public static final String SIAP_AUTODISARM="AD";
	public static final String SIAP_OPENAFTER	="OA";
	public static final String SIAP_OPENBEFORE	="OB";
	public static final String SIAP_CLOSEAFTER	="CA";
	public static final String SIAP_CLOSEBEFORE="CB";
	public static final String SIAP_OPENDELETE="OX";
	public static final String SIAP_CLOSEDELETE="CX";

	/**
	 * Three-character Contact ID codes as text. The list is not sorted ("402" comes before "401",
	 * "388" before "351"), so finding a code means scanning the whole array. Some entries hold hex
	 * letters ("1FA", "15A", "4FC", "35E"), so they must stay strings or be parsed base 16, never
	 * base 10.
	 */
	private static final String[] ContactID={"100"	,	// Medical Emergency
			"101"	,	// Panic from Medical Button
			"111"	,	// Smoke
			"112"	,	// Fire from Firechain
			"113"	,	// Fire Pull
			"114"	,	// Heat
			"115"	,	// Fire Key
			"118"	,
			"120"	,	// Panic from Panic Button
			"121"	,	// Coerction Code
			"122"	,	// Panic from Silent HOLD-UP button
			"130"	,	// Burglary
			"131"	,	// Burglary Perimeter
			"132"	,	// Burglary Interior
			"133"	,	// 24 hours event
			"134"	,	// Burglary Inout
			"135"	,	// Day alarm
			"136"	,	// Burglary Exterior
			"137"	,	// Tamper event
			"138"	,	// Burglary pre-alarm
			"140"	,	// Generic alarm
			"141"	,	// Open Loop
			"142"	,	// Short Loop
			"143"	,	// Module expander failure
			"145"	,	// Module Tamper
			"151"	,	// Gas
			"152"	,	// Refrigerator
			"1FA"	,	// Temperatura o Analogico
			"154"	,	// Water Leakage
			"155"	,	// Glass break
			"157"	,	// Low gas level
			"158"	,	// Sobretemperatura
			"159"	,	// Low temperature
			"15A"	,	// Analogico por encima de lo alarmado
			"15B"	,	// Analogico por debajo de lo alarmado
			"161"	,	// Loss of air flow
			"200"	,	// Fire
			"201"	,	// Low water pressure
			"202"	,	// Low CO2
			"203"	,	// Valve tamper
			"204"	,	// Low water level
			"205"	,	// Pump activation
			"206"	,	// Pump failure
			"300"	,	// System failure
			"301"	,	// AC loss
			"302"	,	// Low Battery
			"305"	,	// System reset
			"306"	,	// Program changes
			"320"	,	// Siren Relay
			"321"	,	// Siren #1 failure
			"322"	,	// Siren#2 failure
			"333"	,	// Expander Failure
			"334"	,	// Repeater failure
			"335"	,	// Printer out of paper
			"336"	,
			"340"	,
			"388"	,	// Sensor masking
			"351"	,	// Telco line Failure Line #1
			"381"	,	// Lost contact with carrier: Loss of Supervision RF Detector
			"384"	,	// Low battery: Low Battery in Wireless Transmitter
			"376"	,
			"380"	,	// Sensor trouble
			"383"	,	// Sensor tamper
			"402"	,	// Area arming
			"401"	,	// Arming by user
			"403"	,	// Automatic arming
			"406"	,	// Cancel
			"407"	,	// Remote arm
			"408"	,	// Quick Arm
			"409"	,	// Arm Using Key
			"412"	,
			"421"	,	// Access Denied (User Code)
			"422"	,	// Access granted (User Code)
			"42A"	,
			"42B"	,
			"521"	,	// Siren #1 silenced
			"522"	,	// Siren #2 silenced
			"523"	,	// Alarm Relay silenced
			"530"	,
			"550"	,	// Communications cancel
			"551"	,	// Dialer Cancel
			"552"	,	// Wireless transmitter cancel
			"570"	,	// Zone Bypassed
			"571"	,	// Fire Bypass
			"572"	,	// 24 hour Bypass
			"573"	,	// Burglary bypass
			"601"	,	// Manual Test
			"602"	,	// Periodic Test Report
			"603"	,	// Wireless Test
			"604"	,	// Fire Test
			"606"	,	// Request for Listen-In
			"607"	,	// Walk test
			"625"	,	// Date/Time of Control Panel has been reset
			"630"	,	// Calendar change
			"700"	,	// Output activation
			"354"	,	// Failure Comms
			"307"	,
			"626"	,	// Date/Time doesn’t contain real value
			"701"	,
			"344"	,	// RF Receiver Jam
			"352"	,	// Telco Line Failure #2
			"610"	,
			"629"	,
			"903"	,
			"609"	,	// Video Transmission activated
			"441"	,	// Stay Arm
			"454"	,
			"4FC"	,	// Forced close
			"359"	,
			"357"	,	// Failed to communicate
			"62A"	,	// Change on Interface status
			"308"	,	// System shutdown
			"627"	,	// Program mode entry
			"35E"		// Ethernet Failure
	};



	// Zone Flags ( sMode1 )
	public static final int T_IN_INSTANT 	= 0;
	/**
	 * Zone type values, not bit flags: compare them with ==. Every value, up to T_IN_EXCLUDED at
	 * 15, fits in four bits.
	 */
	public static final int T_IN_ENTRYEXIT1 = 1;
	public static final int T_IN_ENTRYEXIT2 = 2;
	public static final int T_IN_PURSUIT 	= 3;
	public static final int T_IN_24H 		= 4;
	public static final int T_IN_FIRE 		= 5;
	public static final int T_IN_GAS 		= 6;
	public static final int T_IN_HOLDUP 	= 7;
	public static final int T_IN_DAY 		= 8;
	public static final int T_IN_LATCHKEY 	= 9;
	public static final int T_IN_PULSEKEY 	= 10;
	public static final int T_IN_EXCLUDED 	= 15;


	/**
	 * Single-bit zone mode flags that combine with |; for example 0x14 is perimeter plus chime.
	 */
	public static final int T_INM_BYPASS 			= 0x01;
	public static final int T_INM_AUTOBYPASS       	= 0x02;
	public static final int T_INM_PERIMETER        	= 0x04;
    public static final int T_INM_NIGHTBYPASS 		= 0x08;
    public static final int T_INM_CHIME 			= 0x10;
    public static final int T_INM_OUTDISARM 		= 0x20;
	public static final int T_INM_NOREPORT 			= 0x40;	// No report in Cloud
	public static final int T_INM_NOEVENT 			= 0x80; // No Event in local syste


	// Zone Flags ( sMode2 )
	public static final int T_IN_NC = 0;   // Normally Close
	/**
	 * NANC and NA are both 1, so the value cannot tell them apart. NC is 0, meaning none of the
	 * RFL, TAMPER or ANALOG bits (2, 4, 8) is set.
	 */
	public static final int T_IN_NANC = 1; // Normally Open
	public static final int T_IN_NA = 1;   // Normally Open
	public static final int T_IN_RFL = 2;  // Resistor End of line
	public static final int T_IN_TAMPER = 4;
	public static final int T_IN_ANALOG = 8;
	/**
	 * A three-bit timer field at bits 4 to 6, read as (mode2 & 0x70) >> 4, giving 0 to 7. For
	 * mode2 0x35 the timer is 3 and the low nibble 0x05 is NA plus TAMPER.
	 */
	public static final int M_IN_TIMER = 0x70;


	public static final int M_IN_TIMER_SECONDS = 0x80; // The time in this zone is based in seconds.

	/**
	 * Eight three-character hex addresses, one for each index 0 to 7, each stepping by 0x10: index
	 * i gives 0x002 + 0x10*i here and 0x00B + 0x10*i in addAnalogT. Index 3 gives "032" and "03B".
	 * Index 8 or above throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] addZCfg3={"002","012","022","032","042","052","062","072"};
	public static final String[] addAnalogT={"00B","01B","02B","03B","04B","05B","06B","07B"};

	// Analog input types

	// 0 a 15 Primarios I2c
	public static final int T_ANIN_ADC_ITEMP =0;
	/**
	 * Sensor type codes are plain numbers compared with ==. The ranges in the nearby comments
	 * group the codes; they are not bit flags.
	 */
	public static final int T_ANIN_ADC_PT100 = 1;
	public static final int T_ANIN_ADC_PT500 = 2;
	public static final int T_ANIN_ADC_PT1000 = 3;
	public static final int T_ANIN_ADC_NTSA1K = 4;
	public static final int T_ANIN_ADC_NTSA2K = 5;
	public static final int T_ANIN_ADC_NTSA10K = 6;
	public static final int T_ANIN_SHT2X_T = 7;
	public static final int T_ANIN_SHT2X_H = 8;
	public static final int T_ANIN_AM2301T = 9;
	public static final int T_ANIN_AM2301H = 10;
	public static final int T_ANIN_LPS25H_P = 11;
	public static final int T_ANIN_LPS25H_T = 12;
	public static final int T_ANIN_ACCX = 13;
	public static final int T_ANIN_ACCY = 14;
	public static final int T_ANIN_ACCZ = 15;
	public static final int T_ANIN_ET90T = 16;
	public static final int T_ANIN_ET90H = 17;

	// 32 a 47 Imginarios
	public static final int T_ANIN_RESISTIVE = 32;
	public static final int T_ANIN_PULSECNT = 33;
	public static final int T_ANIN_PULSEDUR = 34;
	public static final int T_ANIN_OPTOIN = 35;
	public static final int T_ANIN_OPTOIN_PULSECNT = 36;	// Analog value is pulse Cnt
	public static final int T_ANIN_OPTOIN_PULSEDUR = 37;	// Analog value is pulse duration

	// 48 to 64 Modbus
	public static final int T_ANIN_MODBUS_INT16 = 48;
	public static final int T_ANIN_MODBUS_FLOAT = 49;

	// Invalid analog values
    public static final short INVALID_ANALOG16 = (short)0x7fff;
	/**
	 * Both markers equal the largest positive value of their type (32767 and Integer.MAX_VALUE).
	 * Compare the raw reading with them before any conversion such as GetVoltage, because a scaled
	 * value no longer equals the marker.
	 */
	public static final int INVALID_ANALOG32   = 0x7fffffff;
	/**
	 * Returns "Cirrus4T" for any tmodel, 64 or 0 alike. It is static, so no instance is needed.
	 */
	public static  String getModelname(int tmodel)
	{
		String res="Cirrus4T";
		
		return res;
	}
	
	public AbsModel(String mod)
	{
			// Only the name is set. ModelID stays 0, so GetVoltage on this instance returns 0.
			Model=mod;
	}
	
	/**
	 * Sets this instance's ModelID; other instances keep theirs. Model stays null here.
	 */
	public AbsModel(int modid) {
		ModelID=modid;
	}

	/**
	 * Subtracts a fixed offset of 157: rssi 100 gives -57 and rssi 0 gives -157. There is no range
	 * check.
	 */
	public   static int LoraDBm(int rssi)
	{
		return  (rssi -157);
	}

	/**
	 * Returns 0 unless this instance was built with the CIRRUS4T ID. Otherwise it scales val by
	 * 5.54 and 3.3 and divides by 2^bits, working in double and narrowing to float at the end. For
	 * val 512 and bits 10: 512*5.54 = 2836.48, times 3.3 = 9360.384, divided by 1024 gives about
	 * 9.141.
	 */
	public float GetVoltage (int val , int bits) {
		float res = 0;
		int conversion;
		// The double to int cast clamps: bits of 31 or more gives Integer.MAX_VALUE. A negative
		// bits value makes the power less than 1 and casts to 0, and the division then yields
		// Infinity or NaN in double arithmetic instead of throwing.
		conversion = (int) Math.pow(2, bits);
		// Compares with the current value of the non-final static CIRRUS4T. An instance built by
		// name has ModelID 0, so it never matches and res stays 0.
		if (ModelID == CIRRUS4T){ res = (float) ( ( val * 5.54 ) * 3.3 / conversion); }

		return res;

	}


}

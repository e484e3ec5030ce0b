/*
 * Rewrites a string char by char, swapping chars found in three fixed lookup tables or a ten-entry
 * flag list for replacement sequences, and copying every other char as is. The three tables are
 * built by static initializers into private static fields. After that, replace only reads them, so
 * it keeps no state between calls. A hit in either pair table emits a fixed lead char followed by
 * the mapped value. A hit in the single table emits one char, and a flag hit emits four chars.
 */
package com.moe.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and only replace is visible outside the class; the three map builders and
 * getFlagEmoji serve it.
 */
public class Emoji4To5ReplaceUtils {
	/**
	 * Keys here become one output char. Fields initialize in declaration order during class
	 * loading, and each builder stands alone, so the order of these three lines does not matter.
	 */
	private static Map<Integer, Integer> singleEmojiMap = getSingleEmojiMap();
	/**
	 * Keys here become two chars: 55357 followed by the stored value, e.g. 58389 becomes 55357,
	 * 56836. This table is checked first in replace, so it wins over the others for any key they
	 * share.
	 */
	private static Map<Integer, Integer> emoji55357Map = getEmoji55357Map();
	/**
	 * Same two-char scheme, with 55356 as the lead char, e.g. 58165 becomes 55356, 57119. This
	 * table is checked second, after the 55357 table and before the single table.
	 */
	private static Map<Integer, Integer> emoji55356Map = getEmoji55356Map();


	/**
	 * Returns null for null input and an empty string for empty input. Output can be longer than
	 * input: a pair-table hit adds one char and a flag hit adds three. For example, a two-char
	 * string of 'a' and char 58635 comes out as 'a' plus four chars.
	 */
	public static String replace(String text) {
		if(text == null) {
			return null;
		}
		// Works on UTF-16 chars, not code points. Every key in the tables and flag list is 169,
		// 174, 8482 or at least 57345, so no surrogate half ever matches, and chars of pairs
		// already in the input are copied unchanged.
		char[] chars = text.toCharArray();
		StringBuffer buffer = new StringBuffer();

		// The index advances by exactly one per step, because each output sequence is decided from
		// a single input char with no look-ahead.
		for(int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// All four lookups run for every char, even when an earlier one hits; the if chain
			// below picks which result is used, in a fixed order.
			Integer code55357 = emoji55357Map.get((int) c);
			Integer code55356 = emoji55356Map.get((int) c);
			Integer single = singleEmojiMap.get((int) c);
			// getFlagEmoji builds a fresh StringBuffer on every call, and returns null for every
			// char outside its ten codes, which sends the chain on to the plain copy.
			String flagEmoji = getFlagEmoji((int) c);

			// The lead char is appended before the mapped value so the two sit together as a pair,
			// e.g. 57430 yields 55357 then 56842.
			if(code55357 != null) {
				buffer.append((char) 55357);
				buffer.append((char) code55357.intValue());
			} else if(code55356 != null) {
				buffer.append((char) 55356);
				buffer.append((char) code55356.intValue());
			} else if(single != null) {
				buffer.append((char) single.intValue());
			}else if (flagEmoji != null){
				buffer.append(flagEmoji);
			} else {
				buffer.append(c);
			}
		}

		return buffer.toString();
	}

	// Maps a legacy flag code to a pair of regional indicator symbols (surrogate pairs)
	private static  String getFlagEmoji(Integer code){
		// The buffer stays empty when no branch matches, and that emptiness is the no-match signal
		// tested at the return.
		StringBuffer buffer = new StringBuffer();
		// The Integer parameter is unboxed for each == comparison; replace passes the char widened
		// to int and autoboxed. Every branch writes 55356 before each of its two values, giving
		// two two-char pairs.
		if (code==58635){//JP
			buffer.append((char)55356);
			buffer.append((char)56815);
			buffer.append((char)55356);
			buffer.append((char)56821);
		}else if (code==58644){//KR
			buffer.append((char)55356);
			buffer.append((char)56816);
			buffer.append((char)55356);
			buffer.append((char)56823);
		}else if (code==58643){//CN
			buffer.append((char)55356);
			buffer.append((char)56808);
			buffer.append((char)55356);
			buffer.append((char)56819);
		}else if (code==58636){//US
			buffer.append((char)55356);
			buffer.append((char)56826);
			buffer.append((char)55356);
			buffer.append((char)56824);
		}else if (code==58637){//FR
			buffer.append((char)55356);
			buffer.append((char)56811);
			buffer.append((char)55356);
			buffer.append((char)56823);
		}else if (code==58641){//ES
			buffer.append((char)55356);
			buffer.append((char)56810);
			buffer.append((char)55356);
			buffer.append((char)56824);
		}else if (code==58639){//IT
			buffer.append((char)55356);
			buffer.append((char)56814);
			buffer.append((char)55356);
			buffer.append((char)56825);
		}else if (code==58642){//RU
			buffer.append((char)55356);
			buffer.append((char)56823);
			buffer.append((char)55356);
			buffer.append((char)56826);
		}else if (code==58640){//GB
			buffer.append((char)55356);
			buffer.append((char)56812);
			buffer.append((char)55356);
			buffer.append((char)56807);

		}else if (code==58638){//DE
			buffer.append((char)55356);
			buffer.append((char)56809);
			buffer.append((char)55356);
			buffer.append((char)56810);
		}
		// Returns null rather than an empty string, which is what replace checks to fall through
		// to copying the char. The ten matched codes are exactly 58635 to 58644, and each gives a
		// four-char string.
		return buffer.toString().length()==0 ? null : buffer.toString();
	}


	/**
	 * The key is the input char as an int, the value is the single char written in its place. A
	 * new HashMap is returned per call; the only call shown is the field initializer.
	 */
	private static Map<Integer, Integer> getSingleEmojiMap() {
		Map<Integer, Integer> singleEmojiMap = new HashMap<Integer, Integer>();
		singleEmojiMap.put(58388,9786);
		singleEmojiMap.put(57378,10084);
		singleEmojiMap.put(58158,10024);
		singleEmojiMap.put(58167,10069);
		singleEmojiMap.put(58166,10068);
		singleEmojiMap.put(57360,9994);
		singleEmojiMap.put(57361,9996);
		singleEmojiMap.put(57362,9995);
		singleEmojiMap.put(57359,9757);
		singleEmojiMap.put(57418,9728);
		singleEmojiMap.put(57419,9748);
		singleEmojiMap.put(57417,9729);
		singleEmojiMap.put(57416,9924);
		singleEmojiMap.put(57661,9889);
		singleEmojiMap.put(57353,9742);
		singleEmojiMap.put(57873,10175);
		singleEmojiMap.put(58131,9986);
		singleEmojiMap.put(57368,9917);
		singleEmojiMap.put(57366,9918);
		singleEmojiMap.put(57364,9971);
		singleEmojiMap.put(57870,9824);
		singleEmojiMap.put(57868,9829);
		singleEmojiMap.put(57871,9827);
		singleEmojiMap.put(57869,9830);
		singleEmojiMap.put(57644,12349);
		singleEmojiMap.put(57413,9749);
		singleEmojiMap.put(57399,9962);
		singleEmojiMap.put(57634,9978);
		singleEmojiMap.put(57633,9970);
		singleEmojiMap.put(57372,9973);
		singleEmojiMap.put(57373,9992);
		singleEmojiMap.put(57402,9981);
		singleEmojiMap.put(57938,9888);
		singleEmojiMap.put(57635,9832);
		singleEmojiMap.put(57906,11014);
		singleEmojiMap.put(57907,11015);
		singleEmojiMap.put(57909,11013);
		singleEmojiMap.put(57908,10145);
		singleEmojiMap.put(57910,8599);
		singleEmojiMap.put(57911,8598);
		singleEmojiMap.put(57912,8600);
		singleEmojiMap.put(57913,8601);
		singleEmojiMap.put(57915,9664);
		singleEmojiMap.put(57914,9654);
		singleEmojiMap.put(57917,9194);
		singleEmojiMap.put(57916,9193);
		singleEmojiMap.put(57866,9855);
		singleEmojiMap.put(58133,12953);
		singleEmojiMap.put(58125,12951);
		singleEmojiMap.put(57862,10035);
		singleEmojiMap.put(57861,10036);
		singleEmojiMap.put(57919,9800);
		singleEmojiMap.put(57920,9801);
		singleEmojiMap.put(57921,9802);
		singleEmojiMap.put(57922,9803);
		singleEmojiMap.put(57923,9804);
		singleEmojiMap.put(57924,9805);
		singleEmojiMap.put(57925,9806);
		singleEmojiMap.put(57926,9807);
		singleEmojiMap.put(57927,9808);
		singleEmojiMap.put(57928,9809);
		singleEmojiMap.put(57929,9810);
		singleEmojiMap.put(57930,9811);
		singleEmojiMap.put(57931,9934);
		singleEmojiMap.put(58162,11093);
		singleEmojiMap.put(58163,10060);
		// These three entries map to themselves, so those chars come out unchanged through the
		// single branch of replace.
		singleEmojiMap.put(169,169);
		singleEmojiMap.put(174,174);
		singleEmojiMap.put(8482,8482);

		return singleEmojiMap;
	}

	/**
	 * Builds the table for the 55357 lead char; each value becomes the second char of the emitted
	 * pair. HashMap.put replaces on a repeated key, so if a key were listed twice, the later value
	 * would be the one used.
	 */
	private static Map<Integer, Integer> getEmoji55357Map() {
		Map<Integer, Integer> emoji55357Map = new HashMap<Integer, Integer>();
		// Keys range from 57345 upward, none of them surrogate halves, so a lookup can never match
		// a char that is already half of an input pair.
		emoji55357Map.put(58389,56836);
		emoji55357Map.put(57430,56842);
		emoji55357Map.put(57431,56835);
		emoji55357Map.put(58373,56841);
		emoji55357Map.put(57606,56845);
		emoji55357Map.put(58392,56856);
		emoji55357Map.put(58391,56858);
		emoji55357Map.put(58381,56883);
		emoji55357Map.put(58378,56844);
		emoji55357Map.put(58372,56833);
		emoji55357Map.put(57605,56860);
		emoji55357Map.put(58377,56861);
		emoji55357Map.put(58382,56850);
		emoji55357Map.put(58370,56847);
		emoji55357Map.put(57608,56851);
		emoji55357Map.put(58371,56852);
		emoji55357Map.put(57432,56862);
		emoji55357Map.put(58375,56854);
		emoji55357Map.put(58369,56869);
		emoji55357Map.put(58383,56880);
		emoji55357Map.put(58379,56872);
		emoji55357Map.put(58374,56867);
		emoji55357Map.put(58387,56866);
		emoji55357Map.put(58385,56877);
		emoji55357Map.put(58386,56834);
		emoji55357Map.put(58384,56882);
		emoji55357Map.put(57607,56881);
		emoji55357Map.put(57433,56864);
		emoji55357Map.put(58390,56865);
		emoji55357Map.put(58376,56874);
		emoji55357Map.put(58380,56887);
		emoji55357Map.put(57626,56447);
		emoji55357Map.put(57612,56445);
		emoji55357Map.put(58156,56475);
		emoji55357Map.put(58154,56473);
		emoji55357Map.put(58157,56476);
		emoji55357Map.put(58152,56471);
		emoji55357Map.put(58155,56474);
		emoji55357Map.put(57379,56468);
		emoji55357Map.put(58151,56467);
		emoji55357Map.put(58153,56472);
		emoji55357Map.put(58164,56482);
		emoji55357Map.put(57660,56484);
		emoji55357Map.put(58160,56488);
		emoji55357Map.put(58161,56486);
		emoji55357Map.put(57629,56613);
		emoji55357Map.put(57434,56489);
		emoji55357Map.put(57358,56397);
		emoji55357Map.put(58401,56398);
		emoji55357Map.put(58400,56396);
		emoji55357Map.put(57357,56394);
		emoji55357Map.put(58398,56395);
		emoji55357Map.put(58402,56400);
		emoji55357Map.put(57902,56390);
		emoji55357Map.put(57903,56391);
		emoji55357Map.put(57905,56393);
		emoji55357Map.put(57904,56392);
		emoji55357Map.put(58407,56908);
		emoji55357Map.put(58397,56911);
		emoji55357Map.put(58399,56399);
		emoji55357Map.put(57676,56490);
		emoji55357Map.put(57857,57014);
		emoji55357Map.put(58408,56427);
		emoji55357Map.put(58655,56451);
		emoji55357Map.put(58409,56431);
		emoji55357Map.put(58404,56902);
		emoji55357Map.put(58403,56901);
		emoji55357Map.put(57939,56449);
		emoji55357Map.put(58406,56903);
		emoji55357Map.put(57617,56463);
		emoji55357Map.put(58405,56465);
		emoji55357Map.put(58142,56454);
		emoji55357Map.put(58143,56455);
		emoji55357Map.put(58141,56453);
		emoji55357Map.put(57345,56422);
		emoji55357Map.put(57346,56423);
		emoji55357Map.put(57349,56425);
		emoji55357Map.put(57348,56424);
		emoji55357Map.put(58650,56438);
		emoji55357Map.put(58649,56437);
		emoji55357Map.put(58648,56436);
		emoji55357Map.put(58645,56433);
		emoji55357Map.put(58646,56434);
		emoji55357Map.put(58647,56435);
		emoji55357Map.put(58651,56439);
		emoji55357Map.put(57682,56430);
		emoji55357Map.put(57422,56444);
		emoji55357Map.put(58652,56440);
		emoji55357Map.put(58654,56450);
		emoji55357Map.put(57628,56448);
		emoji55357Map.put(58678,56419);
		emoji55357Map.put(57347,56459);
		emoji55357Map.put(58396,56388);
		emoji55357Map.put(58395,56386);
		emoji55357Map.put(58393,56384);
		emoji55357Map.put(58394,56387);
		emoji55357Map.put(57423,56369);
		emoji55357Map.put(57426,56374);
		emoji55357Map.put(57427,56365);
		emoji55357Map.put(58660,56377);
		emoji55357Map.put(58668,56368);
		emoji55357Map.put(58666,56378);
		emoji55357Map.put(58673,56376);
		emoji55357Map.put(57424,56367);
		emoji55357Map.put(58663,56360);
		emoji55357Map.put(57425,56379);
		emoji55357Map.put(57611,56375);
		emoji55357Map.put(58667,56366);
		emoji55357Map.put(58671,56343);
		emoji55357Map.put(57609,56373);
		emoji55357Map.put(58664,56338);
		emoji55357Map.put(57370,56372);
		emoji55357Map.put(57652,56334);
		emoji55357Map.put(58672,56363);
		emoji55357Map.put(58665,56337);
		emoji55357Map.put(58662,56344);
		emoji55357Map.put(58669,56333);
		emoji55357Map.put(58657,56358);
		emoji55357Map.put(58659,56356);
		emoji55357Map.put(58670,56340);
		emoji55357Map.put(57429,56359);
		emoji55357Map.put(58661,56347);
		emoji55357Map.put(57610,56345);
		emoji55357Map.put(58658,56352);
		emoji55357Map.put(57369,56351);
		emoji55357Map.put(57428,56371);
		emoji55357Map.put(58656,56364);
		emoji55357Map.put(58118,56464);
		emoji55357Map.put(58433,56346);
		emoji55357Map.put(58423,56477);
		emoji55357Map.put(57627,56443);
		emoji55357Map.put(58149,56596);
		emoji55357Map.put(57638,56511);
		emoji55357Map.put(57639,56512);
		emoji55357Map.put(57352,56567);
		emoji55357Map.put(57356,56507);
		emoji55357Map.put(57642,56570);
		emoji55357Map.put(57354,56561);
		emoji55357Map.put(57355,56544);
		emoji55357Map.put(58134,56509);
		emoji55357Map.put(57641,56572);
		emoji55357Map.put(57665,56586);
		emoji55357Map.put(57666,56546);
		emoji55357Map.put(58135,56547);
		emoji55357Map.put(57640,56571);
		emoji55357Map.put(57675,56545);
		emoji55357Map.put(57620,56589);
		emoji55357Map.put(57669,56595);
		emoji55357Map.put(57668,56594);
		emoji55357Map.put(57407,56593);
		emoji55357Map.put(57622,56616);
		emoji55357Map.put(57615,56481);
		emoji55357Map.put(57604,56562);
		emoji55357Map.put(57603,56553);
		emoji55357Map.put(57601,56555);
		emoji55357Map.put(57602,56558);
		emoji55357Map.put(57663,57024);
		emoji55357Map.put(57664,57021);
		emoji55357Map.put(57631,56506);
		emoji55357Map.put(57647,56496);
		emoji55357Map.put(57393,56625);
		emoji55357Map.put(58126,57004);
		emoji55357Map.put(58129,56483);
		emoji55357Map.put(57619,56619);
		emoji55357Map.put(58127,56458);
		emoji55357Map.put(57659,56457);
		emoji55357Map.put(57643,56446);
		emoji55357Map.put(58113,56541);
		emoji55357Map.put(57672,56534);
		emoji55357Map.put(57351,56415);
		emoji55357Map.put(58138,56417);
		emoji55357Map.put(57662,56416);
		emoji55357Map.put(58139,56418);
		emoji55357Map.put(57350,56405);
		emoji55357Map.put(58114,56404);
		emoji55357Map.put(58137,56407);
		emoji55357Map.put(58145,56408);
		emoji55357Map.put(58146,56409);
		emoji55357Map.put(57614,56401);
		emoji55357Map.put(58136,56402);
		emoji55357Map.put(57630,56508);
		emoji55357Map.put(58147,56412);
		emoji55357Map.put(58140,56452);
		emoji55357Map.put(57396,56461);
		emoji55357Map.put(57397,56462);
		emoji55357Map.put(58429,56466);
		emoji55357Map.put(58633,56828);
		emoji55357Map.put(57403,56827);
		emoji55357Map.put(58653,56829);
		emoji55357Map.put(57858,56994);
		emoji55357Map.put(57653,56996);
		emoji55357Map.put(57613,56960);
		emoji55357Map.put(57654,57010);
		emoji55357Map.put(58414,56985);
		emoji55357Map.put(57371,56983);
		emoji55357Map.put(57690,56981);
		emoji55357Map.put(57689,56972);
		emoji55357Map.put(58418,56979);
		emoji55357Map.put(58416,56978);
		emoji55357Map.put(58417,56977);
		emoji55357Map.put(58415,56986);
		emoji55357Map.put(57374,56963);
		emoji55357Map.put(57401,56969);
		emoji55357Map.put(58421,56964);
		emoji55357Map.put(57375,56965);
		emoji55357Map.put(57678,56997);
		emoji55357Map.put(57655,56999);
		emoji55357Map.put(57865,56624);
		emoji55357Map.put(57680,56975);
		emoji55357Map.put(58144,56456);
		emoji55357Map.put(57932,56605);
		emoji55357Map.put(57867,56566);
		emoji55357Map.put(57681,57019);
		emoji55357Map.put(57656,57017);
		emoji55357Map.put(57657,57018);
		emoji55357Map.put(57658,57020);
		emoji55357Map.put(57864,57005);
		emoji55357Map.put(58420,56967);
		emoji55357Map.put(58121,57022);
		emoji55357Map.put(57863,56606);
		emoji55357Map.put(57860,56479);
		emoji55357Map.put(57936,56563);
		emoji55357Map.put(57937,56564);
		emoji55357Map.put(57674,56505);
		emoji55357Map.put(57673,56497);
		emoji55357Map.put(57918,56623);
		emoji55357Map.put(57882,56626);
		emoji55357Map.put(57881,56628);
		emoji55357Map.put(57883,56627);
		emoji55357Map.put(57391,56667);
		emoji55357Map.put(57380,56656);
		emoji55357Map.put(57381,56657);
		emoji55357Map.put(57382,56658);
		emoji55357Map.put(57383,56659);
		emoji55357Map.put(57384,56660);
		emoji55357Map.put(57385,56661);
		emoji55357Map.put(57386,56662);
		emoji55357Map.put(57387,56663);
		emoji55357Map.put(57388,56664);
		emoji55357Map.put(57389,56665);
		emoji55357Map.put(57390,56666);

		return emoji55357Map;
	}

	/**
	 * Builds the table for the 55356 lead char, the same lead char getFlagEmoji writes. Values
	 * here are the second char of the pair, looked up only after the 55357 table misses.
	 */
	private static Map<Integer, Integer> getEmoji55356Map() {
		Map<Integer, Integer> emoji55356Map = new HashMap<Integer, Integer>();
		// Keys here start at 57363, and each value is written after 55356, e.g. this entry turns
		// 58165 into 55356, 57119.
		emoji55356Map.put(58165,57119);
		emoji55356Map.put(58150,57270);
		emoji55356Map.put(57406,57269);
		emoji55356Map.put(57621,57283);
		emoji55356Map.put(57420,57113);
		emoji55356Map.put(58435,57088);
		emoji55356Map.put(58430,57098);
		emoji55356Map.put(57392,57144);
		emoji55356Map.put(58116,57143);
		emoji55356Map.put(57616,57152);
		emoji55356Map.put(57394,57145);
		emoji55356Map.put(58117,57147);
		emoji55356Map.put(58115,57146);
		emoji55356Map.put(57624,57153);
		emoji55356Map.put(58439,57155);
		emoji55356Map.put(57625,57154);
		emoji55356Map.put(58119,57140);
		emoji55356Map.put(58120,57141);
		emoji55356Map.put(58436,57150);
		emoji55356Map.put(58422,57229);
		emoji55356Map.put(58424,57230);
		emoji55356Map.put(58426,57234);
		emoji55356Map.put(58425,57235);
		emoji55356Map.put(58427,57231);
		emoji55356Map.put(57623,57222);
		emoji55356Map.put(58432,57223);
		emoji55356Map.put(58434,57232);
		emoji55356Map.put(58438,57233);
		emoji55356Map.put(58437,57219);
		emoji55356Map.put(58440,57221);
		emoji55356Map.put(57395,57220);
		emoji55356Map.put(57618,57217);
		emoji55356Map.put(58130,57225);
		emoji55356Map.put(58128,57224);
		emoji55356Map.put(57405,57253);
		emoji55356Map.put(58411,57288);
		emoji55356Map.put(58410,57280);
		emoji55356Map.put(57365,57278);
		emoji55356Map.put(58412,57265);
		emoji55356Map.put(58413,57290);
		emoji55356Map.put(57367,57284);
		emoji55356Map.put(57363,57279);
		emoji55356Map.put(57649,57286);
		emoji55356Map.put(57648,57263);
		emoji55356Map.put(57645,56324);
		emoji55356Map.put(58148,57260);
		emoji55356Map.put(58626,57256);
		emoji55356Map.put(57404,57252);
		emoji55356Map.put(58122,57255);
		emoji55356Map.put(57410,57274);
		emoji55356Map.put(57408,57271);
		emoji55356Map.put(57409,57272);
		emoji55356Map.put(58132,57216);
		emoji55356Map.put(58627,57257);
		emoji55356Map.put(58428,57090);
		emoji55356Map.put(58168,57205);
		emoji55356Map.put(57415,57210);
		emoji55356Map.put(58124,57211);
		emoji55356Map.put(57412,57208);
		emoji55356Map.put(58123,57206);
		emoji55356Map.put(57411,57204);
		emoji55356Map.put(57632,57172);
		emoji55356Map.put(58171,57183);
		emoji55356Map.put(58175,57181);
		emoji55356Map.put(58177,57179);
		emoji55356Map.put(58188,57201);
		emoji55356Map.put(58180,57187);
		emoji55356Map.put(58178,57177);
		emoji55356Map.put(58173,57176);
		emoji55356Map.put(58174,57178);
		emoji55356Map.put(58176,57180);
		emoji55356Map.put(58189,57202);
		emoji55356Map.put(58169,57182);
		emoji55356Map.put(57671,57203);
		emoji55356Map.put(58179,57186);
		emoji55356Map.put(58172,57185);
		emoji55356Map.put(58170,57190);
		emoji55356Map.put(58431,57191);
		emoji55356Map.put(58187,57218);
		emoji55356Map.put(57414,57200);
		emoji55356Map.put(58181,57166);
		emoji55356Map.put(58182,57162);
		emoji55356Map.put(58184,57161);
		emoji55356Map.put(58183,57171);
		emoji55356Map.put(58186,57158);
		emoji55356Map.put(58185,57157);
		emoji55356Map.put(57398,57312);
		emoji55356Map.put(57687,57323);
		emoji55356Map.put(57400,57314);
		emoji55356Map.put(57683,57315);
		emoji55356Map.put(57685,57317);
		emoji55356Map.put(57677,57318);
		emoji55356Map.put(57686,57322);
		emoji55356Map.put(58625,57321);
		emoji55356Map.put(57688,57320);
		emoji55356Map.put(58628,57324);
		emoji55356Map.put(58442,57095);
		emoji55356Map.put(57670,57094);
		emoji55356Map.put(58634,57319);
		emoji55356Map.put(58629,57327);
		emoji55356Map.put(58630,57328);
		emoji55356Map.put(58632,57325);
		emoji55356Map.put(57421,57092);
		emoji55356Map.put(58441,57093);
		emoji55356Map.put(58443,57091);
		emoji55356Map.put(58444,57096);
		emoji55356Map.put(57636,57249);
		emoji55356Map.put(58419,57250);
		emoji55356Map.put(57637,57259);
		emoji55356Map.put(57651,57264);
		emoji55356Map.put(57650,57281);
		emoji55356Map.put(57667,57228);
		emoji55356Map.put(57933,56727);
		emoji55356Map.put(57874,56725);
		emoji55356Map.put(57875,56729);
		emoji55356Map.put(57876,56722);
		emoji55356Map.put(58631,57254);
		emoji55356Map.put(57859,56833);
		emoji55356Map.put(57898,56885);
		emoji55356Map.put(57899,56883);
		emoji55356Map.put(57894,56912);
		emoji55356Map.put(57895,56889);
		emoji55356Map.put(57900,56879);
		emoji55356Map.put(57901,56890);
		emoji55356Map.put(57877,56886);
		emoji55356Map.put(57878,56858);
		emoji55356Map.put(57879,56887);
		emoji55356Map.put(57880,56888);
		emoji55356Map.put(57896,56834);
		emoji55356Map.put(57679,56703);
		emoji55356Map.put(57897,56724);
		emoji55356Map.put(57646,56730);
		emoji55356Map.put(58674,56688);
		emoji55356Map.put(58675,56689);
		emoji55356Map.put(58676,56718);
		emoji55356Map.put(58677,56702);

		return emoji55356Map;
	}
}

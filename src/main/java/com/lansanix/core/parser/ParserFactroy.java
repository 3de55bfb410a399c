/*
 * Maps a response kind, and optionally a format, to a newly built parser for that response.
 * Callers either pass both values or rely on a shared static default format, which starts as JSON
 * and can be changed with setParserStyle before later one-argument calls. Every parser class here
 * is created only for the JSON format, so any other format yields null. Each call builds a new
 * parser instance, and nothing is cached.
 */
package com.lansanix.core.parser;

import com.lansanix.core.parser.json.AddUserCarSpaceJsonParserImp;
import com.lansanix.core.parser.json.ForgotPwdStringJsonParserImp;
import com.lansanix.core.parser.json.GetBuildListJsonParserImp;
import com.lansanix.core.parser.json.GetLesseeListJsonParserImp;
import com.lansanix.core.parser.json.GetLocationListJsonParserImp;
import com.lansanix.core.parser.json.GetMessageListJsonParserImp;
import com.lansanix.core.parser.json.GetOrderInfoJsonParserImp;
import com.lansanix.core.parser.json.GetPropertyListJsonParserImp;
import com.lansanix.core.parser.json.GetRentalInfoJsonParserImp;
import com.lansanix.core.parser.json.GetRentalListJsonParserImp;
import com.lansanix.core.parser.json.GetReviewListJsonParserImp;
import com.lansanix.core.parser.json.GetSpaceInfoJsonParserImp;
import com.lansanix.core.parser.json.GetSpaceListJsonParserImp;
import com.lansanix.core.parser.json.GetSpaceNormListJsonParserImp;
import com.lansanix.core.parser.json.GetTenantInfoJsonParserImp;
import com.lansanix.core.parser.json.GetTransactionListJsonParserImp;
import com.lansanix.core.parser.json.GetUserBalanceJsonParserImp;
import com.lansanix.core.parser.json.GetUserBankCardListJsonParserImp;
import com.lansanix.core.parser.json.GetUserCarListJsonParserImp;
import com.lansanix.core.parser.json.GetUserCarSpaceListJsonParserImp;
import com.lansanix.core.parser.json.GetUserSpaceInfoJsonParserImp;
import com.lansanix.core.parser.json.GetVerCodeJsonParserImp;
import com.lansanix.core.parser.json.GetWithdrawalsListJsonParserImp;
import com.lansanix.core.parser.json.NoneJsonParserImp;
import com.lansanix.core.parser.json.OrderIdJsonParserImp;
import com.lansanix.core.parser.json.RechargeJsonParserImp;
import com.lansanix.core.parser.json.RechargeTnJsonParserImp;
import com.lansanix.core.parser.json.RegisterParserImp;
import com.lansanix.core.parser.json.SaveOrderJsonParserImp;
import com.lansanix.core.parser.json.UploadJsonParserImp;
import com.lansanix.utils.Logger;

public class ParserFactroy {
	
	/**
	 * Only JSON is matched in getParser, so requesting XML returns null for every response kind.
	 */
	public static enum PARSER_STYLE{
		
		XML,JSON;
	}
	
	/**
	 * Response kinds passed to getParser, each with its own branch there; the chosen parser class
	 * does not always share the constant's name, for example GET_USER_INFO gives RegisterParserImp
	 * and ORDER_PAY gives OrderIdJsonParserImp.
	 */
	public static enum PARSER_CLAZZ{
		NULL, GET_USER_INFO, GET_VER_CODE, FORGOT_PWD, 
		GET_LOCATION_LIS, GET_PROPERTY_LIST, GET_BUILE_LIST, GET_SPACE_NORM_LIST, 
		GET_USER_CAR_SPACE, ADD_USER_CAR_SPACE, GET_CAR_SPACE_LIST, GET_CAR_SPACE_INFO, GET_LESSEE_LIST,
		GET_RENTAL_LIST,GET_USER_CAR_LIST,GET_USER_MESSAGE_LIST,GET_USER_BANK_CARD_LIST,
		SAVE_ORDER,GET_ORDER_INFO,GET_TENANT_INFO,GET_RENTAL_INFO,GET_USER_BALANCE,GET_TRANSACTION_LIST,
		GET_WITHDRAWALS_LIST,GET_REVIEW_LIST,GET_USER_SPACE_INFO, 
		USER_RECHARGE, USER_RECHARGE_TN, UPLOAD,ORDER_PAY
	}
	
	/**
	 * Shared default format used by the one-argument getParser; as a plain static field, a change
	 * affects every later call in the process.
	 */
	private static PARSER_STYLE praserStyle = PARSER_STYLE.JSON;
	
	/**
	 * Changes the default for later one-argument getParser calls only; calls that pass a format
	 * explicitly ignore it.
	 */
	public static void setParserStyle(PARSER_STYLE style){
		praserStyle = style;
	}
	
	/**
	 * Delegates with whatever format is currently stored in praserStyle.
	 */
	public static IParser getParser(PARSER_CLAZZ clazz){
		return getParser(praserStyle, clazz);
	}
	
	/**
	 * Tests the branches top to bottom and keeps the first match, so each kind is resolved by the
	 * earliest branch naming it. Returns null when the format is not JSON or when clazz is null,
	 * so callers must check for null before calling parser.
	 */
	public static IParser getParser(PARSER_STYLE style, PARSER_CLAZZ clazz){
		IParser parser = null;
		
		// Enum constants are singletons, so == comparison is exact, and a null clazz simply fails
		// every test rather than throwing.
		if(clazz == PARSER_CLAZZ.NULL){
			if(style == PARSER_STYLE.JSON){
				parser = new NoneJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new RegisterParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_VER_CODE){
			if(style == PARSER_STYLE.JSON){
				parser = new GetVerCodeJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.FORGOT_PWD){
			if(style == PARSER_STYLE.JSON){
				parser = new ForgotPwdStringJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_LOCATION_LIS){
			if(style == PARSER_STYLE.JSON){
				parser = new GetLocationListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_PROPERTY_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetPropertyListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_BUILE_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetBuildListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_SPACE_NORM_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetSpaceNormListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_CAR_SPACE){
			// GET_USER_CAR_SPACE yields the list parser GetUserCarSpaceListJsonParserImp.
			if(style == PARSER_STYLE.JSON){
				parser = new GetUserCarSpaceListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.ADD_USER_CAR_SPACE){
			if(style == PARSER_STYLE.JSON){
				parser = new AddUserCarSpaceJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_CAR_SPACE_LIST){
			// GET_CAR_SPACE_LIST and GET_CAR_SPACE_INFO use the space parsers whose names carry no
			// user prefix.
			if(style == PARSER_STYLE.JSON){
				parser = new GetSpaceListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_CAR_SPACE_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new GetSpaceInfoJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_LESSEE_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetLesseeListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_RENTAL_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetRentalListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_CAR_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetUserCarListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_MESSAGE_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetMessageListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_BANK_CARD_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetUserBankCardListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.SAVE_ORDER){
			if(style == PARSER_STYLE.JSON){
				parser = new SaveOrderJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_ORDER_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new GetOrderInfoJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_TENANT_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new GetTenantInfoJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_RENTAL_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new GetRentalInfoJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_BALANCE){
			if(style == PARSER_STYLE.JSON){
				parser = new GetUserBalanceJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_TRANSACTION_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetTransactionListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_WITHDRAWALS_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetWithdrawalsListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_REVIEW_LIST){
			if(style == PARSER_STYLE.JSON){
				parser = new GetReviewListJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.GET_USER_SPACE_INFO){
			if(style == PARSER_STYLE.JSON){
				parser = new GetUserSpaceInfoJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.USER_RECHARGE){
			if(style == PARSER_STYLE.JSON){
				parser = new RechargeJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.USER_RECHARGE){
			if(style == PARSER_STYLE.JSON){
				parser = new RechargeTnJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.UPLOAD){
			if(style == PARSER_STYLE.JSON){
				parser = new UploadJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.ORDER_PAY){
			if(style == PARSER_STYLE.JSON){
				parser = new OrderIdJsonParserImp();
			}
		}
		else if(clazz == PARSER_CLAZZ.USER_RECHARGE_TN){
			if(style == PARSER_STYLE.JSON){
				parser = new RechargeTnJsonParserImp();
			}
		}
		
		else{
			Logger.e("ParserFactroy.getParser; 未找到有效的解析器！");
		}
		
		// Null here means no parser was built; the caller gets no exception.
		return parser;
	}
	
}

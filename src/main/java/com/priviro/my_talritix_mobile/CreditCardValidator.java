/*
 * validate requires 12 to 19 digits, then applies the brand rule chosen by type, then the Luhn
 * sum; the first failed step returns false.
 */
package com.priviro.my_talritix_mobile;

/**
 * Checks a credit card number for its brand (0 Mastercard, 1 Visa, 2 Amex, 9 any other): the brand's prefix and
 * length, and the Luhn check digit.
 */
public class CreditCardValidator {

	public boolean validate(String number, int type) {
		// The digit regex guarantees that the parseInt calls and the digit arithmetic below only
		// ever see digits; null returns false.
		if (number == null || !number.matches("[0-9]{12,19}")) {
			return false;
		}
		int length = number.length();
		boolean brandOk;
		switch (type) {
		case 0:
			int prefix2 = Integer.parseInt(number.substring(0, 2));
			int prefix4 = Integer.parseInt(number.substring(0, 4));
			brandOk = length == 16 && ((prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720));
			break;
		case 1:
			brandOk = number.startsWith("4") && (length == 13 || length == 16 || length == 19);
			break;
		case 2:
			brandOk = (number.startsWith("34") || number.startsWith("37")) && length == 15;
			break;
		default:
			brandOk = true;
		}
		return brandOk && luhn(number);
	}

	/**
	 * Walks from the last digit, doubling every second one and subtracting 9 from results above 9.
	 * Example 4111111111111111: the doubled digits give 8 plus seven 2s, which is 22, and the
	 * eight undoubled 1s give 8. The sum is 30, so it passes.
	 */
	private static boolean luhn(String number) {
		int sum = 0;
		boolean twice = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int digit = number.charAt(i) - '0';
			if (twice) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			twice = !twice;
		}
		return sum % 10 == 0;
	}
}

/*
 * Holds one coin pricing option as public fields: coin amount, cheap value, price and coin id.
 */
package com.garbenor.xiangyu;

public class CoinPrice {
	public int coin;
	public int cheap;
	public int price;
	public String coin_id;
	
	public CoinPrice(int coin,int cheap,int price,String coin_id)
	{
		this.coin = coin;
		this.cheap = cheap;
		this.price = price;
		this.coin_id = coin_id;
	}
}

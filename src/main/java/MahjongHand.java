public class MahjongHand 
{
	private short tiles[]; 					 // Current tiles for this hand 
	private short workingHand[];			 // builds upon this hand to find yaku conditions
	private short tileWeights[];			 // used in discarding method
	private short drawnTile;
	private short heldTile;
	private short melds[];		
	private short meldCount;				 // Number of Melds that this player has formed
	private short meldDetails[][];			 // Holds the 3 tiles that make up each chow
	private short formedMeldCount;			 // New external melds (chow melds)
	private short flowers[];
	private short flowerCount;
	private byte fillIndex; 				 // Used when filling starting tiles
	
	/*
	 * Tile hand organization: for each meld that the player completes, 
	 * shift the beginning or end index inwards by 3. 
	 * 
	 * The tiles of a meld are stamped with a code:
	 * 
	 *     meldsLeft * 1000 + position * 100 + meldIndex * 10 + type
	 * 
	 * where type is 1 for a chow, 2 for a pair, 3 for a pong and 4 for a kong,
	 * and position (1 - 3) is only used by chows. The code is negated when
	 * meldsLeft is 3 or less, so those melds sort to the front of the hand
	 * while the others sort to the end.
	 * 
	 * Supports a maximum of 5 melds, including pairs.
	 */
	private byte meldsLeft; 
	
	/*
	 * the players hand is [tileStart ... tileEnd]. this may shift depending on 
	 * complete melds
	 */
	private byte tileStart; 
	private byte tileEnd; 
	
	/* Used when determining what the player can win with */
	private short currentTile;
	
	private boolean[] yakuFlags; 
	
	/* kongs */
	private short kongCount;
	
	/* Used in chow best chow method */
	private byte suitCounts[]; 
	private byte scores[];
	
	private short[] candidateTiles = new short[5];
	
	public MahjongHand(short playerNum)
	{
		fillIndex = 0;
		tiles = new short[16];
		workingHand = new short[17];
		tileWeights = new short[17];
		melds = new short[5];
		meldCount = 0;
		meldDetails = new short[5][3];
		formedMeldCount = 0;
		// meldsLeft starts at 5, the most melds a hand holds including the pair.
		meldsLeft = 5;
		drawnTile = -1;
		heldTile = -1;
		tileStart = 0;
		tileEnd = 0;
		flowers = new short[8];
		flowerCount = 0;
		yakuFlags = new boolean[32];
		kongCount = 0; 
		suitCounts = new byte[9];
		scores = new byte[4];
		
		/* set meld array and meld details to -1 to show that we havent formed any melds yet */
		for (short melded = 0; melded < 5; melded++)
		{
			melds[melded] = -1;
			meldDetails[melded][0] = 0;
			meldDetails[melded][1] = 0;
		}
	}
	
	public byte remainingTileCount()
	{
		return (byte)(tileEnd - tileStart);
	}		
	
	public void expandTileEnd()
	{
		this.tileEnd = (byte)(this.tileEnd + 4);
	}
	
	public void reset()
	{
		fillIndex = 0;
		meldCount = 0;

		formedMeldCount = 0;
		meldsLeft = 5;
		drawnTile = -1;
		heldTile = -1;
		tileStart = 0;
		tileEnd = 0;
		flowerCount = 0;
		kongCount = 0;
		
		for (int i = 0; i < yakuFlags.length; i++){
			yakuFlags[i] = false;
		}
		
		for (int i = 0; i < 16; i++){
			tiles[i] = 0;
		}
		
		drawnTile = -1;
	
		for (int i = 0; i < 5; i++)
		{
			melds[i] = -1;
			meldDetails[i][0] = 0;
			meldDetails[i][1] = 0;
		}
	}
	
	public short getDrawnTile(){
		return this.drawnTile;
	}
	
	public short getHeldTile(){
		return this.heldTile;
	}
	
	/* return code for tile representation */
	public short getTileAt(short index){
		
		/* if its not the draw tile, just get the tile from the tiles array */
		return (index != 16) ? this.tiles[index] : this.drawnTile;
		
	}
	
	public short[][] findChowPartners(short thisTile) {
		
		// Row 0 holds partners for tile as the lowest of a chow (+1, +2), row 1 as the middle (-1,
		// +1), and row 2 as the highest (-2, -1); -1 means none. Since cur < second in a sorted
		// hand, the lower partner comes first. Codes below 39 keep honours out, and meld stamps
		// fail the distance test.
		short[][] indices = {{-1, -1}, {-1, -1}, {-1, -1}};
		
		/* brute force */
		for (short cur = 0; cur < 15; cur++){
			
			/* for current tile, make sure we don't compare it to itself */
			if (this.tiles[cur] != thisTile && Math.abs(tiles[cur] - thisTile) < 3 && this.tiles[cur] < 39){
				/* for all remaining tiles, make sure we don't compare it to itself */
				for (short second = (short)(cur+1); second < 16; second++){
				
					if (tiles[second] != thisTile && Math.abs(tiles[second] - thisTile) < 3 && this.tiles[second] < 39){
						if (this.tiles[cur] - thisTile == -2 && this.tiles[second] - thisTile == -1){
							indices[2][0] = cur;
							indices[2][1] = second;
							break;
						}
					
						if (this.tiles[cur] - thisTile == -1 && this.tiles[second] - thisTile == 1){
							indices[1][0] = cur;
							indices[1][1] = second;
							break;
						}
					
						if (this.tiles[cur] - thisTile == 1 && this.tiles[second] - thisTile == 2){
							indices[0][0] = cur;
							indices[0][1] = second;														
							break;
						}
					}	
				}
			}		
		}
		
		return indices;
	}
	
	
	/*
	 *  should only be used after formedMeldCount of 1 or more has been set. 
	 *  Decodes the meld code stamped at meldIndex back into a linear tile index.
	 */
	public short tileIndexAt(short meldIndex) {

		/* meld number * 10 + meld type */
		short meldCode = (short)(Math.abs(this.tiles[meldIndex]) % 100);
		/* position of the tile inside a chow (0 - 2) */
		short code = (short)(Math.abs(this.tiles[meldIndex] % 1000) / 100 - 1);
		// The remainder is taken before abs because Java keeps the sign. For -3121, -3121 % 1000
		// is -121, giving position 1 and code 0. abs(-3121) % 100 is 21, giving meld index 2 and
		// type 1.
		short tileToFind = 0;
		
		if (!(meldCode % 10 == 2 || meldCode % 10 == 3 || meldCode % 10 == 4)){
			if (meldCode % 10 == 1)
            {
                if (meldCode / 10 < 2)
                {
                     // This is the same linear index as getTileIndex: tile code 23 gives (2 - 1) *
                     // 9 + 3 = 12.
                     tileToFind = (short)(( meldDetails[meldCode / 10][code] / 10 - 1) * 9 + meldDetails[meldCode / 10][code] % 10);
                 }
                 else 
                 {
                	 /* for later chows the first and third stored tiles are swapped */
                	 if (code == 0) 
                		 tileToFind = (short)((meldDetails[meldCode / 10][2] / 10 - 1) * 9 + meldDetails[meldCode / 10][2] % 10);
                	 else if (code == 2)
                		 tileToFind = (short)((meldDetails[meldCode / 10][0] / 10 - 1) * 9 + meldDetails[meldCode / 10][0] % 10);
                	 else 
                		 tileToFind = (short)(( meldDetails[meldCode / 10][code] / 10 - 1) * 9 + meldDetails[meldCode / 10][code] % 10);
                 }              	     	 
                 
            }              
        }
        else 
        {
        	// Pairs, pongs and kongs look up their tile code in melds by meld index. Any other
        	// type digit leaves the result at 0.
        	tileToFind = (short)(( melds[meldCode / 10] / 10 - 1) * 9 + melds[meldCode / 10] % 10);
        }
		        
		return tileToFind;
	}


	public short[] findChowIndices(short chowTile, short index) {
		
		short[] chowIndices = {0, 0};
		
		short firstChow = chowTile, secondChow = chowTile;
		
        if (index == 1)
        {
             firstChow = (short)(chowTile + 1);
             secondChow = (short)(chowTile + 2);
         }
        else if (index == 2)
        {
             firstChow = (short)(chowTile - 1);
             secondChow = (short)(chowTile + 1);
         }
        else if (index == 3)
        {
             firstChow = (short)(chowTile - 2);
             secondChow = (short)(chowTile - 1);
        }
        
        // Only the live range is searched. Each entry keeps the last match and stays 0 when there
        // is none.
        for (short i = tileStart; i < this.tileEnd; i++)
        {
             if (this.tiles[i] == firstChow)
                 chowIndices[0] = i;
            if (this.tiles[i] == secondChow)
                chowIndices[1] = i;
        }
        
        return chowIndices;		
	}
	

	/*
	 * Converts the tile at the given index to a linear tile index (suit * 9 + value).
	 * Index 16 is the drawn tile, index 17 the held tile.
	 */
	public short getTileIndex(short index)
	{
		short code;
		if (index == 16) /* draw tile */
			code = (short)((drawnTile / 10 - 1) * 9 + drawnTile % 10);
		else if (index == 17) /* held tile */
			code = (short)((heldTile / 10 - 1) * 9 + heldTile % 10);	
		else
			code = (short)((tiles[index] / 10 - 1) * 9 + tiles[index] % 10);
		return code;
	}
	
    public short getFlowerIndex(short sIndex)
    {
         return (short)(36 + flowers[sIndex] % 10);
    }
    
    public short getFlowerCount()
    {
    	return this.flowerCount;
    }
    
    public void clearHeldTile()
    {
    	this.heldTile = -1;
    }
    
    public void setTile(short ID, short index)
    {
    	if (index == 16)
    		this.drawnTile = ID;
    	else
    		this.tiles[index] = ID;
    	
    }
    public void setTiles(short[] partialHand)
    {
    	// Each call copies four tiles starting at fillIndex, so four calls fill slots 0 to 15.
    	// expandTileEnd grows the range by the same four.
    	for (int i = 0; i < 4; i++)
    	{
    		tiles[fillIndex] = partialHand[i];
    		fillIndex++;
    	}
    }
        
      public void addFlower(short thisCode)
      {
    	  // flowers holds 8 entries; a ninth addFlower or removeFlowerAt throws
    	  // ArrayIndexOutOfBoundsException.
    	  flowers[flowerCount] = thisCode;
    	  flowerCount++;
      }
      
      public void setDrawnTile(short newCard)
      {
    	  drawnTile = newCard;
      }

      public void removeFlowerAt(short sIndex)
      {
    	  if (sIndex != 16){
    		  // Recording a flower does not remove the tile from tiles or clear drawnTile.
    		  flowers[flowerCount] = tiles[sIndex];
    		  flowerCount++;
    	  }
    	  else
    	  {
    		  flowers[flowerCount] = drawnTile;
    		  flowerCount++;
    	  }
      }
      
		/*
		 * PRECONDITION: the player has the pair of tiles that make up this pair in his hand, otherwise this
		 *               method will function incorrectly.
		 * 
		 */
		 public void addPair(short thisCode){

			 short typeCode;

			 melds[meldCount] = thisCode;
			 // The stamp for meldsLeft 5 and meldCount 0 is 5002, and for meldsLeft 3 and
			 // meldCount 2 it is -3022. The sign decides which end sortTiles sends the meld to,
			 // and that must match which bound shrinks below.
			 if (meldsLeft > 3)
				 typeCode = (short)(meldsLeft * 1000 + meldCount*10 + 2);
			 else
				 typeCode = (short)(-1*(meldsLeft * 1000 + meldCount*10 + 2));
			 meldCount++;

			 // A pair holds only two tiles, but every meld takes three slots. The third slot is
			 // taken near the end of the range, and the tile it held is moved into drawnTile,
			 // overwriting whatever drawnTile held before.
			 for (short y = tileStart; y < tileEnd - 1; y++)
             {
				 	 if (tiles[y] == thisCode)
                     { 	
                         
                         /* stamp pair code onto the tiles that belong to this pair */
                         tiles[y] = typeCode;
                         tiles[y+1] = typeCode;

                         /* move a tile from the end of the range into drawnTile and stamp its slot */
                         
                         if (y > tileEnd - 3){
	                         // The loop stops at tileEnd - 2, so when y is there the pair fills
	                         // the last two slots and the third stamp goes to tileEnd - 3 instead.
	                         drawnTile = tiles[tileEnd-3];
	                         tiles[tileEnd-3] = typeCode;                        
                         }
                         else {
                        	 drawnTile = tiles[tileEnd-1];
                        	 tiles[tileEnd-1] = typeCode;
                     	  }
                         
                         /* shrink the playable range for the next meld */
                         if (meldsLeft > 3)
                        	 tileEnd = (byte)(tileEnd - 3);
                         else
                        	 tileStart = (byte)(tileStart + 3); 
                         
                         meldsLeft--; 
                         
                         /* in order to have the remaining tiles still sorted */
                         sortTiles();
                         break;
                   }             
             }	
		}
		 
		/**
		 * thisCode is the claimed tile, and highTile and midTile are hand indices of its two
		 * partners. meldDetails keeps {tiles[highTile], thisCode, tiles[midTile]} in the order of
		 * position digits 1, 2 and 3 stamped below, which tileIndexAt decodes. Chows use
		 * formedMeldCount as their meld index and are not recorded in melds or meldCount.
		 */
		public void addChow(short thisCode, short highTile, short midTile) {
			
			short sign;
		
			 meldDetails[formedMeldCount][1] = thisCode;
		     meldDetails[formedMeldCount][0] = tiles[highTile];
		     meldDetails[formedMeldCount][2] = tiles[midTile];
		     formedMeldCount++;
		     
		     if (meldsLeft > 3)
		    	 sign = 1;
		     else
		    	 sign = -1;
		     
		     /* set each part of the chow */
		     tiles[highTile] = (short)(sign * (meldsLeft * 1000 + 100 + (formedMeldCount - 1)*10 + 1));
		     tiles[midTile] = (short)(sign * (meldsLeft * 1000 + 300 + (formedMeldCount - 1)*10 + 1));
		     short typeCode = (short)(sign * (meldsLeft * 1000 + 200 + (formedMeldCount - 1)*10 + 1));
		     
		        /* Stamp the last chow part onto the last tile, unless that tile belongs to the chow,
		         * then onto the second or third last tile. The replaced tile becomes the drawnTile */

		      if (tileEnd - 1 != midTile){
		            // Only two hand tiles form the chow, so a third slot near the end is stamped,
		            // and the tile it held replaces drawnTile.
		            drawnTile = tiles[tileEnd - 1];
		            tiles[tileEnd - 1] = typeCode;
		        }
		        else if (tileEnd - 2 != highTile){
		            drawnTile = tiles[tileEnd - 2];
		            tiles[tileEnd - 2] = typeCode;
		        }
		        else{
		            drawnTile = tiles[tileEnd - 3];
		            tiles[tileEnd - 3] = typeCode;
		        }
		        
		        /* shrink the playable range for the next meld */
		        if (meldsLeft > 3)
		        	tileEnd = (byte)(tileEnd - 3);
		        else
		        	tileStart = (byte)(tileStart + 3);
		        
	        	meldsLeft--;
				
				/* in order to have the remaining tiles still sorted */
				sortTiles();		    	 
		} 

		
		public void addKongFromPong(short thisCode)
		{
			 boolean found = false;
			 short meldedTiles;

			 for (int i = 0; i < 5 && !found; i++){

				 if (melds[i] == thisCode){

					 meldedTiles = (short)(i*10 + 2);
				
					 found = true;
					 
					 // All 16 slots are scanned for stamps (at least 1000 in magnitude, so live
					 // tiles are left alone) whose absolute value mod 1000 is i*10 + 2. Their type
					 // digit is raised by one while the sign is kept, so 5002 becomes 5003 and
					 // -3022 becomes -3023.
					 for (int z = 0; z < 16; z++){
						 
						 // keep the sign of the stamped code
						 if (Math.abs(tiles[z]) >= 1000 && Math.abs(tiles[z]) % 1000 == meldedTiles){
							 if (tiles[z] > 0)
								 tiles[z]++;
							 else
								 tiles[z]--;
						 }
					 } 
				  }
			 }
		 }
		
		/**
		 * Three matching slots are stamped. If drawnTile is not thisCode, it overwrites
		 * tiles[a+3], the slot right after them in the sorted hand. Otherwise the drawn tile
		 * itself is the fourth copy. Either way the kong keeps three slots like any meld,
		 * drawnTile ends as -1, and kongCount records the extra tile.
		 */
		public void addKong(short thisCode) 
		{
		
			short typeCode; 

	         melds[meldCount] = thisCode;
	         // kongCount offsets meldsLeft in checkMeldCountYaku and checkConcealedYaku. With one
	         // kong and nothing else, meldsLeft 4 plus kongCount 1 gives 5.
	         kongCount++;
	         
	         if (meldsLeft > 3)
	        	 typeCode = (short)(meldsLeft*1000 + meldCount*10 + 4);
	         else
	        	 typeCode = (short)(-1*(meldsLeft*1000 + meldCount*10 + 4));
	         meldCount++;

	         for (short a = tileStart; a < tileEnd - 2; a++)
	         {
	             if (tiles[a] == thisCode)
                 {                 
                             // stamp the found kong into the tiles
                             tiles[a] = typeCode;
                             tiles[a+1] = typeCode;
                             tiles[a+2] = typeCode;
                  
                             /* If the drawnTile isn't part of the kong, put it back into the hand */
                            if (drawnTile != thisCode){
                            	this.tiles[a+3] = drawnTile;
                            }
                            drawnTile = -1;                       
                            
                            if (meldsLeft > 3)
			                   tileEnd = (byte)(tileEnd - 3);
			                else
			                   tileStart = (byte)(tileStart + 3);
	                            
	                        meldsLeft--; 
		            
		                   sortTiles();
		                   break;
	            }             
	         }	

	 }

		
		 /*
		   *  Stamps the triplet of thisCode in the hand as a melded pong.
		   */
		  public void addTriplet(short thisCode)
		  {
		     short triplet;
		     
             melds[meldCount] = thisCode;
             if (meldsLeft > 3)
            	 triplet = (short)(meldsLeft*1000 + meldCount*10 + 3);
             else
            	 triplet = (short)(-1*(meldsLeft*1000 + meldCount*10 + 3));
             meldCount++;
			  
             for (short y = tileStart; y < tileEnd - 2; y++)
             {
                 if (tiles[y] == thisCode)
                 {
                 	 tiles[y] = triplet;
                 	 tiles[y+1] = triplet;
                 	 tiles[y+2] = triplet;	                 	
                 	 
                     // shrink the playable range for the next meld
                     if (meldsLeft > 3) 
                    	 tileEnd = (byte)(tileEnd - 3); 
                     else 
                    	 tileStart = (byte)(tileStart + 3);

                     meldsLeft--;
                 	 
                     sortTiles();
                     break;
                 }
             }
		}
		
  /*
   * Shifts element at index out of this.tiles[] into this.heldTile, and replaces it with the draw tile.
   */
	  public void discardTile(short sIndex){
	
		  // heldTile takes the chosen tile and drawnTile moves into its slot, so drawnTile always
		  // ends as -1 and the hand may be out of order.
		  if (sIndex == 16){
			    this.heldTile = this.drawnTile;
			    this.drawnTile = -1;
		  }
		  else {
			    
			  	this.heldTile = this.tiles[sIndex];
			  	// swap the drawn tile with the chosen tile in the player's hand
				this.tiles[sIndex] = drawnTile;			
				this.drawnTile = -1;
		  }	  		 	  
	  }

	  public boolean hasPair(short tile)
	  {
		  boolean doable = false;
		  
		  for (int i = 0; i < 15; i++){
			  
			  if ((tiles[i] == tile) && (tiles[i+1] == tile)){
				  
				  doable = true;
				  break;
			  }
		  }
		  
		  return doable;	  
	  }
	  
	  public boolean hasTriplet(short tile){
		  
		boolean doable = false;
		 
		for (int i = tileStart; i < tileEnd - 2; i++){
			  
		  if ((tiles[i] == tile) && (tiles[i+1] == tile) && (tiles[i+2] == tile)){
			  
			  doable = true;
			  break;
		  	}
		}
		  
		return doable;
	  }
	  
	  public byte findTileIndex(short tile){

		  byte result = -1;
		  
		  for (byte index = tileStart; index < tileEnd; index++){
			 
			  if (tiles[index] == tile){
				
				 result = index;
				 break;
			  }
		  }
		  
		  // A match on drawnTile overrides one in the range and returns 16; -1 means neither holds
		  // the tile.
		  if (drawnTile == tile)
			  result = 16;
		
		  return result;
	  }
	  
	  /*
	   * Used in getCandidateTiles(). Checks all 5 meld slots
	   * 
	   */
	  public boolean isInMelds(short tile){
		  
		  boolean inMelds = false;
	  
		  for (short i = 0; i < 5; i++){
			  
			  if (melds[i] == tile){
				  
				  inMelds = true;
				  break;
			  }		  
		  }
	
		  return inMelds;
	  }
  
	  /*
	   * Collects the tiles of the working hand that appear four times,
	   * or that match a tile already melded.
	   * 
	   * tile is the drawn or extracted tile.
	   */
	  public short[] getCandidateTiles(short tile)
	  {
		  // The same candidateTiles array is returned on every call and overwritten by the next.
		  // Unused slots stay -1.
		  for (int n = 0; n < 5; n++)
			  this.candidateTiles[n] = -1;
		  
		  short count = 0;
		  
		  buildWorkingHand(tile);
		
		  for (short i = tileStart; i <= tileEnd; i++){
			  
			  // In the sorted working hand, equal entries at i and i + 3 mean four copies, e.g.
			  // 15, 15, 15, 15, and i then skips past them.
			  if (i <= (tileEnd-3) && workingHand[i] == workingHand[i+3]){
				  
				  candidateTiles[count] = workingHand[i];				  
				  
				  i+= 3; 
				  count++;
			  }
			  
			  if (isInMelds(workingHand[i])){
			
				  candidateTiles[count] = workingHand[i];
				  
				  count++;
			  }
			  
		  }
		  return this.candidateTiles;
	  }
	  

	public short findChowStart(short n) {
		
		  short chowIndex = -1;
		
		  for (short i = 0; i < 15; i++){

			  /* honour tiles are never part of a chow */
			  if (this.tiles[i] != n && Math.abs(tiles[i] - n) < 3 && this.tiles[i] < 39){
				  
				  for (short second = (short)(i+1); second < 16; second++){
				
					  
					  if (this.tiles[second] != n  && Math.abs(tiles[second] - n) < 3 && this.tiles[second] < 39){
					
						  if (this.tiles[i] - n == -2 && this.tiles[second] - n == -1){
							  
							  chowIndex = i;
						  }
					  
						  if (this.tiles[i] - n == -1 && this.tiles[second] - n == 1){
	
							  chowIndex = i;
						  }
					  
						  if (this.tiles[i] - n == 1 && this.tiles[second] - n == 2){
							  
							  chowIndex = i;
						  }
					  }
				  }
			  }
			  
		  }
		  
		  return chowIndex;
	}

	  
	/****************************************************************************************
	 * 																						*
	 *                         ALL OF CHECKING WIN CONDITIONS										*
	 * 																						*
	 ****************************************************************************************/
	  
	  public void buildWorkingHand(short tile){
		  
		  for (int i = 0; i < 16; i++)
			  workingHand[i] = tiles[i];
			  
		  workingHand[16] = tile;
		
		  /* Sort working hand */
		  sortWorkingHand();
	
	  }
	  
	/*
	 * Tries every pair in the hand together with the given tile and checks whether
	 * the remaining tiles clear into triplets and sequences.
	 */
	  public boolean canWinWith(short tile)
	  {
		  // workingHand holds the 16 slots plus tile, sorted, so the live tiles sit at
		  // tileStart..tileEnd inclusive, one more than in tiles. Each attempt below overwrites
		  // entries with -1, hence the rebuild after every failed pair.
		  buildWorkingHand(tile);
		  
		  boolean hasWon = false;
		
		  for (short i = tileStart; i <= tileEnd - 1; i++){
			  
			  // The 0..99 bound keeps out removed entries (-1) and meld stamps, which are at least
			  // 1000 in magnitude.
			  if ((workingHand[i] == workingHand[i+1]) && workingHand[i] >= 0 && workingHand[i] < 100){
				  
				   currentTile = workingHand[i];
				  
				   workingHand[i+1] = -1; 
				   workingHand[i] = -1;
				    
		 		   // Sequences are removed before number triplets, and removeSequences skips runs
		 		   // of three equal tiles so they are left for removeNumberTriplets.
		 		   removeHonorTriplets();
				   removeSequences();
			  	   removeNumberTriplets();
			  	 
			  	   if (isHandCleared()){
			  	   		 hasWon = true;
			  	   }
		  		}
			  if (hasWon)
				  break;
			  // After a win currentTile keeps the pair's tile code. Each failed attempt sets it to
			  // 0. checkAllSimplesYaku reads it.
			  currentTile = 0;
			  buildWorkingHand(tile);
		  }	  
		  return hasWon;
	  }
	  
	public void removeHonorTriplets(){
		
		for (int i = tileStart; i <= tileEnd - 2; i++){
			
			if (workingHand[i] >= 40 && workingHand[i] >= 50)
	            if ((workingHand[i + 1] == workingHand[i] && workingHand[i + 2] == workingHand[i]))
	            {
	                workingHand[i] = -1;
	                workingHand[i + 1] = -1;
	                workingHand[i + 2] = -1;

	                // skip past the removed triplet
	                i += 2;
	            }
		}
	}
	
	public void removeSequences(){
		
		for (int a = tileStart; a <= (tileEnd-2); a++)
                {
					if ((workingHand[a] > 0) && (workingHand[a] < 40))
                    {
                    	if (workingHand[a + 1] == workingHand[a] && workingHand[a + 2] == workingHand[a])
                    	{
                    		// leave triplets for removeNumberTriplets
                    		a += 2;
                    	}
                    	else
                    	{
	                        // check for a card that is equal to n+1 card
	                        for (int b = a + 1; b <= tileEnd -1; b++)
	                        {                       	
	                            // This relies on sorted order, since b and c are only searched
	                            // after a. Suit digits run 0 to 8 and suits sit 10 codes apart, so
	                            // a run never crosses a suit: 18 has no 19 to join.
	                            if (workingHand[b] == workingHand[a] + 1)
	                            {
	                                for (int c = b + 1; c <= tileEnd; c++)
	                                {
	                                    if (workingHand[c] == workingHand[a] + 2)
	                                    {
											workingHand[a] = -1;
	                                        workingHand[b] = -1;
	                                        workingHand[c] = -1;

	                                        break;
	                                    }
	                                }
	                            }
	                        }
	                    }	             
                 }
           }
	}
	
	public void removeNumberTriplets(){
		
		for (int a = tileStart; a <= (tileEnd - 2); a++)
        {
            // check for triplet cards (3 of same cards)
            if ((workingHand[a] > 0) && (workingHand[a + 1] == workingHand[a]) && (workingHand[a + 2] == workingHand[a]))
            {
		        workingHand[a] = -1;
		        workingHand[a + 1] = -1;  
		        workingHand[a + 2] = -1;
		
		        // skip past the removed triplet
		        a += 2;
            }
         }
	}
	
	public boolean isHandCleared(){

		boolean cleared = true;
		
		for (int a = tileStart; a <= tileEnd; a++){
			if (workingHand[a] != -1){
				cleared = false;
			}
		}		
		
		return cleared;
	}
	
	/****************************************************************************************
	 * 																						*
	 *                         ALL OF CHECKING THE YAKU										*
	 * 																						*
	 ****************************************************************************************/
	
	public boolean[] checkYaku(short tile){
		
		// Order matters. Most checks rebuild workingHand, and checkSingleWaitYaku calls canWinWith
		// for every tile code, overwriting workingHand and currentTile. It also clears flag 17 set
		// by checkSequenceYaku, so it must come last.
		checkMeldCountYaku();
		checkHonorYaku(tile);
		checkTriplesYaku(tile);
		checkFlushYaku(tile);
		checkAllSimplesYaku(tile);
		checkConcealedYaku();
		checkFixedTilesYaku();
		checkSequenceYaku(tile);
		checkSingleWaitYaku();
		
		return yakuFlags;
	}
	
	public void checkMeldCountYaku() {
	
		// Each meld lowers meldsLeft and each kong also raises kongCount. The sum therefore stays
		// 5 only when no meld is formed or every formed meld is a kong.
		if (meldsLeft + kongCount == 5) {
			
			yakuFlags[22] = true;			
		}
		else {	
			yakuFlags[22] = false;
		}		
	
	}
	
	public void checkTriplesYaku(short tile)
	{
		short triples = 0;
	
		// Sequences are masked to -1 first. The loops span all 17 entries, but the 0..40 test
		// keeps honours, stamps and removed entries from being masked.
		buildWorkingHand(tile);
		
		/* mask sequences */
		for (int i = 0; i <= 14; i++){
			
			for (int j = i+1; j <= 15; j++){
				
				for (int k = j+1; k <= 16; k++){
					
					if ((workingHand[i] == (workingHand[j]-1)) && (workingHand[i] == (workingHand[k]-2))){
						
						if (workingHand[i] > 0 && workingHand[i] < 40){
							
							workingHand[i] = -1;
							workingHand[j] = -1;
							workingHand[k] = -1;
						}
					}
				}
			}
		}	
		
		
		for (int i = 0; i <= 14; i++){
			
			// A run of three equal entries counts. -1 from the masking fails both tests. A stamp
			// counts only when its type digit is 4, e.g. 5004 or -2034.
			if (workingHand[i] == workingHand[i+2]){
				
				 if (workingHand[i] > 1 && workingHand[i] <= 46){
					 
		             triples++;   
		             
				 }
		         else if (Math.abs(workingHand[i]) % 10 == 4){ 
		        	 triples++;
		         }		         
		         i+=2;
			}		
		}
			
		// Flags 6, 11 and 16 are only set here, never cleared, so they stay true until reset().
		if (triples == 5){
			yakuFlags[6] = true;
		}
		else {
			if (triples == 4){
				yakuFlags[11] = true;	
			}
			else if (triples == 3){
				yakuFlags[16] = true;
			}
		}
	}
	
	/*
	 *  Counts wind and dragon triplets in the hand and the melds, and whether
	 *  there is an honour pair, to set the wind and dragon yaku.
	 */	
	public void checkHonorYaku(short tile) {
		
		 boolean hasPair = false;
		 short windTriplets = 0, dragonTriplets = 0;
		 
		 buildWorkingHand(tile);
		
		 // is the tile a wind or dragon, equal to its neighbour but different from the one after? then its a pair
		 for (int i = 0; i <= 15; i++){
	
			 // A pair in the last two entries has no entry after it to differ from.
			 if (workingHand[i] == workingHand[i+1] && (i == 15 || workingHand[i] != workingHand[i+2])){
				 
				 if (workingHand[i] >= 40 && workingHand[i] <= 46){
					 
					 hasPair = true;
					 i+=2;
				 }
			 }

			 /* check for honour tile triplets */
			 if (i <= 14 && workingHand[i] == workingHand[i+2]){
				 
					 if (workingHand[i] >= 40 && workingHand[i] <= 43){
						 
						 windTriplets++;
					 }
					 
					 if (workingHand[i] >= 44 && workingHand[i] <= 46){
						 
						 dragonTriplets++;
					 }
					 i+=2;
				 }
			 }

		 /* now check melds */ 
		 for (int i = 0; i < 5; i++){
			   
			 if (melds[i] >= 40 && melds[i] <= 43){
				 
				 windTriplets++;
			 }
			 
			 if (melds[i] >= 44 && melds[i] <= 46){
				 
				 dragonTriplets++;
			 }
		 }
			
		 // These flags are only set here, never cleared; a later call with fewer triplets leaves
		 // them true until reset().
		 if (windTriplets == 4){
			 
			 yakuFlags[2] = true;
		 }
		 
		 if (windTriplets == 3 && hasPair){
			 
			 yakuFlags[4] = true;
		 }
		 
		 if (dragonTriplets == 3){
			 
			 yakuFlags[5] = true;
		 }
		 
		 if (dragonTriplets == 2 && hasPair){
			 
			 yakuFlags[12] = true;
		 }
		 
		 if (dragonTriplets == 1){
			 
			 yakuFlags[28] = true;
		 }
	}
	
	/*
	 * Flush types:
	 * One suit
	 * Honour, one suit
	 * Any tile, alone
	 */
	public void checkFlushYaku(short tile){
	
		/* aux suit for honour or one suit yaku */
		int suit = -1;
		
		/* All are true at start. set to false when appropriate */
		yakuFlags[7] = true;
		yakuFlags[8] = true;
		yakuFlags[13] = true;
		
		buildWorkingHand(tile);  	
		
		// Flag 7 survives only with no chow and no suited tile in hand or melds. Flag 8 survives
		// only with one suit and no honour. Flag 13 needs one suit with honours allowed and is
		// dropped below when flag 7 holds. The suit is the tens digit, so 23 is suit 2.
		if (formedMeldCount > 0){
			
			yakuFlags[7] = false;
		}   	  
	
		for (int i = tileStart; i <= tileEnd; i++){
			
			if (workingHand[i] < 40){
				
				yakuFlags[7] = false;
			
				if (suit == -1){
					
					suit = workingHand[i]/10;
				}
				else {
					if (suit != workingHand[i]/10){
						
						yakuFlags[8] = false;
						yakuFlags[13] = false;
						break;
					}  
				}	
			}		
			else { /* everything is still true if all tile encountered are honour */	
				yakuFlags[8] = false;
			}
		}
		
		for (int j = 0; j < 5; j++){
			
			if (melds[j] > 0){ /* skip melds that haven't been formed yet */
				
				if (melds[j] < 40){
					
					yakuFlags[7] = false;
				
					if (suit == -1){
							
						suit = melds[j]/10;
					}
					else {
						if (suit != melds[j]/10){
							yakuFlags[8] = false;
							yakuFlags[13] = false;
							break;
						}
					}
				}					
				else { /* mark down for no honour yaku */
					yakuFlags[8] = false;
				}
			}	
		}


		// Chows are not in melds, so their first stored tile decides their suit here.
		for (int k = 0; k < formedMeldCount; k++){
			
			if (meldDetails[k][0] > 0){ /* skip melds that haven't been formed yet */
				
				if (suit == -1){
					
					suit = meldDetails[k][0]/10;
				}
				else {
					if (suit != meldDetails[k][0]/10){

						yakuFlags[8] = false;
						yakuFlags[13] = false;
						break;
					}
				}
			}
		}
		
		/* a hand of honours only is not also a half flush */
		if (yakuFlags[7]){
			yakuFlags[13] = false;
		}		
	}	
	
	public void checkAllSimplesYaku(short tile){
	
		boolean allSimples = true;
		short cur = 0;
		
		buildWorkingHand(tile);
  	
		// Walks the sorted hand in steps of three and steps over entries equal to currentTile one
		// at a time. Any other position that does not start three equal entries clears the flag.
		while (cur <= 14 && allSimples == true){
		
			if (workingHand[cur] != currentTile){
					
				if (workingHand[cur] != workingHand[cur+2]){
					
					allSimples = false;
				}			
				else {
					cur += 2;				
				}
			}
			cur++;
		}
		yakuFlags[14] = allSimples;
	}

	public void checkConcealedYaku(){
		
		// The sum is 0 only when all five melds are formed and none is a kong.
		if (meldsLeft + kongCount == 0){
			yakuFlags[18] = true;
		}
		else 
			yakuFlags[18] = false;
	}
    public void checkFixedTilesYaku()
    {
        // Sorts flowers in place, so the order in which the flowers were drawn is lost for every
        // later reader.
        sortFlowers();

        for (int i = 0; i < flowerCount - 3; i++){

            if ((flowers[i] == 50) || (flowers[i] == 54)){
                   
               if (flowers[i] + 3 == flowers[i+3]){

                   yakuFlags[15] = true;
                   return;
               }
               else {
                  yakuFlags[15] = false;
               }
            }
        }
    }   
	
    public void checkSequenceYaku(short tile) {
    	
		buildWorkingHand(tile); 
		
		// checkSingleWaitYaku may clear flag 17 again; it keeps it only with exactly two winning
		// tiles.
		yakuFlags[17] = true;
		
		/* no triplets, no honours */
		for (int i = 0; i < 15; i++){
			
			if (workingHand[i] == workingHand[i+2]){
				
				yakuFlags[17] = false;
				break;
			}	
			
			if (workingHand[i] >= 40 && workingHand[i] <= 46){
		
				yakuFlags[17] = false;
				break;
			}	
		}
		
		/* no honours in melds either */
		
		for (int i = 0; i < 5; i++){
			
			if (melds[i] >= 40 && melds[i] <= 46){

				yakuFlags[17] = false;
				break;
			}
		}
		
		if (this.flowerCount > 0){
			
			yakuFlags[17] = false;
		}
	
    }
    
    /*
     * Counts how many different tiles would complete the hand.
     */
    public void checkSingleWaitYaku(){
    	
    	 // Tries all 34 tile codes: 10 to 18, 20 to 28, 30 to 38 and 40 to 46. Flag 25 is set when
    	 // exactly one completes the hand.
    	 short winningTiles = 0;
    	 
    	 for (short i = 10; i <= 18; i++){
    		
    		 if (canWinWith(i)){
    			 
    			 winningTiles++;
    		 }
    	 }
   
    	 for (short i = 20; i <= 28; i++){
    		
    		 if (canWinWith(i)){
    			 
    			 winningTiles++;
    		 }
    	 } 
    	 
    	 for (short i = 30; i <= 38; i++){
    		
    		 if (canWinWith(i)){
    			 
    			 winningTiles++;
    		 }
    	 } 
    	
    	 for (short i = 40; i <= 46; i++){
    		
    		 if (canWinWith(i)){
    			 
    			 winningTiles++;
    		 }
    	 } 
    	 
    	 if (winningTiles == 1){
    		 
    		 yakuFlags[25] = true;
    	 }
    	 if (winningTiles != 2){
    		 yakuFlags[17] = false;
    	 }
    }
    
    /**
     * honourCode is added to 40 when compared, so 4 looks for code 44. Entries two apart can be
     * compared because workingHand is sorted. melds also holds pair tiles from addPair.
     */
    public boolean hasHonorTriplet(short honourCode){
    	
    	 boolean foundIt = false;
    	 /* search remaining tiles in hand */
    	 buildWorkingHand(honourCode);
     	  
    	 for (int k = tileStart; k <= tileEnd - 2; k++){
     		 
    		if (workingHand[k] == honourCode + 40 && workingHand[k+2] == honourCode + 40){
    		 	foundIt = true;
    		 	break;
     		 }
    	 }
    	 
    	 for (int i = 0; i < 5; i++){
    		 
    	    if (melds[i] == honourCode + 40){
    		 	foundIt = true;
    		 	break;
     		 }
    	 }
    	 
    	 if (foundIt){
    		 return true;
    	 }
    	 
    	return false;
    }
    
    public boolean hasTripletOf(short code){
    	 
    	 // buildWorkingHand adds code itself, so two copies in the range already report a triplet.
    	 // melds also holds tiles recorded by addPair, so a melded pair matches too.
    	 boolean foundIt = false;
    	/* searched tiles in working hand */
    	 buildWorkingHand(code);
    	 
    	 for (int k = tileStart; k <= tileEnd - 2; k++){
     		 
    		if (workingHand[k] == code && workingHand[k+2] == code){
    			foundIt = true;
    		 	break;
     		 }
    	 }
     
    	 /* search the melds as well */
    	 for (int i = 0; i < 5; i++){
    		 
    	    if (melds[i] == code){

    		 	foundIt = true;
    		 	break;
     		 }
    	 }
    	 
    	 if (foundIt){
    		 return true;
    	 }
    	 
    	return false;
    }

	
	
	  
  /**
   * Sorts all 16 slots, not just the live range. This is what moves freshly stamped meld tiles out
   * of the range. Positive stamps are at least 4000 and land after every tile code; negative ones
   * are at most -1000 and land before them. A newer meld has a smaller meldsLeft digit, so it
   * sorts right next to the range: 4012 sorts before 5002, and -2xxx sorts after -3xxx.
   */
  public void sortTiles(){
	  
	  for (int i = 0; i < 16; i++){
		  
		  for (int z = i+1; z < 16; z++){
			  if (tiles[i] > tiles[z]){
				  
				  short temp = tiles[i];
				  tiles[i] = tiles[z];
				  tiles[z] = temp;
			  }
		  }
	  }
	  
    }
  
  public void sortWorkingHand(){
	  
	  for (int i = 0; i < 17; i++){
		  
		  for (int z = i+1; z < 17; z++){
			  if (workingHand[i] > workingHand[z]){
				  
				  short temp = workingHand[i];
				  workingHand[i] = workingHand[z];
				  workingHand[z] = temp;
			  }
		  }
	  }
  }  
  
  public void sortFlowers(){
	  for (int i = 0; i < flowerCount - 1; i++){
		  
		  for (int z = i+1; z < flowerCount; z++){
			  if (flowers[i] > flowers[z]){
				  
				  short temp = flowers[i];
				  flowers[i] = flowers[z];
				  flowers[z] = temp;
			  }
		  }
	  }
  }

	/*
	 * Removes the sequences of the tile's suit and checks whether exactly two of the tile are left.
	 */
	public boolean hasPairAfterSequences(short tile)
	{
		boolean found = false;
		
		// Uses the same greedy sequence removal as scoreSuitGroups and leaves suitCounts changed.
		countSuitTiles((short)(tile / 10));
		
		/* sequences starting at a single tile first */
		for (short a = 0; a < 7; a++)
		{
			if (suitCounts[a] == 1 && suitCounts[a + 1] > 0 && suitCounts[a + 2] > 0)
			{
				suitCounts[a]--;
				suitCounts[a + 1]--;
				suitCounts[a + 2]--;
			}
		}
		
		/* then any remaining sequences */
		for (short a = 0; a < 7; a++)
		{
			if (suitCounts[a] > 0 && suitCounts[a + 1] > 0 && suitCounts[a + 2] > 0)
			{
				suitCounts[a]--;
				suitCounts[a + 1]--;
				suitCounts[a + 2]--;
			}
		}
		
		if (suitCounts[tile % 10] == 2)
			found = true;
		
		return found;
	}
	
	/*
	 * Removes the sequences of the tile's suit and checks whether more than two of the tile are left.
	 */
	public boolean hasTripletAfterSequences(short tile)
	{
		boolean found = false;
		
		countSuitTiles((short)(tile / 10));
		
		/* sequences starting at a single tile first */
		for (short a = 0; a < 7; a++)
		{
			if (suitCounts[a] == 1 && suitCounts[a + 1] > 0 && suitCounts[a + 2] > 0)
			{
				suitCounts[a]--;
				suitCounts[a + 1]--;
				suitCounts[a + 2]--;
			}
		}
		
		/* then any remaining sequences */
		for (short a = 0; a < 7; a++)
		{
			if (suitCounts[a] > 0 && suitCounts[a + 1] > 0 && suitCounts[a + 2] > 0)
			{
				suitCounts[a]--;
				suitCounts[a + 1]--;
				suitCounts[a + 2]--;
			}
		}
		
		if (suitCounts[tile % 10] > 2)
			found = true;
		
		return found;
	}
	
	/*
	 * Scores the hand without a chow (0) and with the tile as the lowest (1),
	 * middle (2) or highest (3) tile of a chow, and returns the best option.
	 */
	public short chooseChow(short tile) {
		
		// Option numbers match findChowIndices: 1 lowest, 2 middle, 3 highest. Each option
		// recounts the suit because scoreSuitGroups consumes suitCounts. The claimed tile is not
		// in the counts, so only its two partners are removed and the chow's 20 is added up front.
		// Ties keep the lower option, so no chow wins a tie.
		short firstPlace = 0;
		
	    if (tile < 40) {
	    	
	        // The value digit is 0 to 8. The bounds below keep partner indices inside 0 to 8; e.g.
	        // digit 7 cannot be the lowest of a chow.
	        short digit = (short)(tile % 10);
	        
	        /* count how many matching suited tiles to tile */
	        countSuitTiles((short)(tile /10));
	        
	        /* NO CHOW */ 
	        scores[0] = 0;
	        scoreSuitGroups((short)0);
	        
	        /* Tile is the lowest card */
	        countSuitTiles((short)(tile /10));
	        
	        if (digit < 7){
	        	/* chow group is the next two cards */
	        	if (suitCounts[digit + 1] > 0 && suitCounts[digit + 2] > 0){
	        		suitCounts[digit + 1]--;	
	        		suitCounts[digit + 2]--;
		 
	        		scores[1] = 20;
	        		scoreSuitGroups((short)1);
	        	}
	        	else {
	        		scores[1] = 0;
	        	}
	        } 
	        else {
	        	scores[1] = 0;
	        }
	        
	        /* MID CHOW */
	        countSuitTiles((short)(tile /10));
	        
	        if (digit < 8 && digit > 0){
	        	/* chow group is 1 card lower and 1 card higher */
	        	if (suitCounts[digit - 1] > 0 && suitCounts[digit + 1] > 0){
	        		suitCounts[digit - 1]--;
	        		suitCounts[digit + 1]--;
		        		
	        		/* meld group*/
	        		scores[2] = 20;
	        		scoreSuitGroups((short)2);
	        	}
	        	else {
				 	scores[2] = 0;
	        	}  
	        }
	        else {
	        	scores[2] = 0;
	        }
	        
	        /* Tile is the highest card */
	        countSuitTiles((short)(tile /10));
	        
	        if (digit > 1){
	        
	        	/* chow group is the two cards below */
	        	if (suitCounts[digit - 1] > 0 && suitCounts[digit - 2] > 0){
	        		suitCounts[digit - 1]--;
	        		suitCounts[digit - 2]--;
	        		
	        		/* meld group*/
	        		scores[3] = 20;
	        		scoreSuitGroups((short)3);
	        	}  
	        	else {
	        		scores[3] = 0;	        
	        	}
	        } 
	        else {
			 	scores[3] = 0;
	        }
	        
	        /* Choose best chow */
	        for (short g = 1; g < 4; g++){
	        	if (scores[g] > scores[firstPlace])
	        		firstPlace = g;        		
	        }
	    }
	    return firstPlace;
	}
	
	public void countSuitTiles(short suit){

        for (short a = 0; a < 9; a++)
        	suitCounts[a] = 0;
	
		// Only the live range is counted, so melded tiles are left out. Code 23 adds to
		// suitCounts[3] when suit is 2.
		for (short i = tileStart; i < tileEnd; i++){
			if (tiles[i]/10 == suit){
				suitCounts[tiles[i] % 10]++;
			}		
		}
	}
	
	/*
	 * Removes groups from suitCounts and adds their value to scores[option]:
	 * sequences, triplets, adjacent pairs, pairs and gapped pairs.
	 */
    public void scoreSuitGroups(short option)
    {
        /* find sequences starting at a single tile */
        for (short a = 0; a < 7; a++)
        {
            // Removal order matters: a tile with count 1 joins a sequence first. For digits 3, 4,
            // 4, 5, 5 the run 3-4-5 is taken and 4-5 is left as an adjacent pair worth 13.
            if ((suitCounts[a] == 1 && suitCounts[a + 1] > 0 && suitCounts[a + 2] > 0))
            {
                suitCounts[a]--;
                suitCounts[a + 1]--;
                suitCounts[a + 2]--;
                scores[option] = (byte)(scores[option]+ 20);
            }
        }

        /* Find remaining sequences */
        for (short b = 0; b < 7; b++)
        {
            if ((suitCounts[b] > 0 && suitCounts[b + 1] > 0 && suitCounts[b + 2] > 0))
            {
                suitCounts[b]--;
                suitCounts[b + 1]--;
                suitCounts[b + 2]--;
                scores[option] = (byte)(scores[option] + 20);
            }
        }

        /* add score value for triplets */
        for (short i = 0; i < 9; i++)
        {
             if (suitCounts[i] > 2)
             {
                suitCounts[i] = (byte)(suitCounts[i] - 3);
                scores[option] = (byte)(scores[option] + 20);
            }
        }

        /* Adjacent pairs: open-ended ones are worth more than edge ones */
        for (short c = 0; c < 8; c++)
        {
             if (suitCounts[c] > 0 && suitCounts[c+1] > 0)
             {
                suitCounts[c]--;
                suitCounts[c + 1]--;
                // Pairs 0-1 and 7-8 can be completed on one side only, hence 5 instead of 13.
                if (c != 0 && c != 7)
                	scores[option] = (byte) (scores[option] + 13);
                else
                	scores[option] = (byte)(scores[option] + 5);
             }
        }

         /* Count pairs */
        for (short a = 0; a < 9; a++)
        {
             if (suitCounts[a] > 1)
             {
                suitCounts[a] = (byte)(suitCounts[a] - 2);
                scores[option] = (byte)(scores[option] + 10);
            }
        }

        /* Find pairs with a gap in the middle */
        for (short a = 0; a < 7; a++)
        {
             if (suitCounts[a] > 0 && suitCounts[a + 2] > 0)
             {
                suitCounts[a]--;
                suitCounts[a + 2]--;
                scores[option] = (byte)(scores[option] + 5);
             }
        }
     }
	
	/****************************************************************************************
	 * 																						*
	 *                         ALL OF CHOOSING BEST DISCARD									*
	 * 																						*
	 ****************************************************************************************/

	public short chooseDiscard(short tile)
	{
		for (int d = 0; d < 17; d++)
	    	tileWeights[d] = 0;

		short highestTile;
		if (canWinWith(tile))
        {
			// 100 matches no tile code or meld stamp, so a winning hand returns 0.
			highestTile = 100;
		}
        else
        {
			buildWorkingHand(tile);

			computeTileWeights();
			highestTile = selectBestTile();
		}
		short result = 0;

		// Get the corresponding index in your main hand
		for (short y = tileStart; y < tileEnd; y++)
        {
        	// The drawn tile is preferred over an equal tile in the hand and reported as index 16.
        	if (drawnTile == highestTile)
        	{
        		result = 16;
        		break;
        	}
            
            if (tiles[y] == highestTile)
            {
            	result = y;
            	break;
            }
        }
		
		return result;
	}
	
	/*
	 * Gives tiles that already form triplets or sequences a high weight so they are kept.
	 */
	public void computeTileWeights()
	{
		// Weight 28 marks a tile kept in a triplet or sequence, and the < 20 tests stop a marked
		// tile from being used again. Codes above 38 never start a sequence.
		for (int a = tileStart; a < tileEnd - 1; a++) // -1 due to b = a + 1
        {
            if (workingHand[a] == workingHand[a + 2])
            {
            	tileWeights[a] = 28;
            	tileWeights[a+1] = 28;
            	tileWeights[a+2] = 28;
            }

            for (int b = a + 1;
            		b < tileEnd && workingHand[b] <= workingHand[a] + 1 && 
            		workingHand[a] <= 38 && 
            		tileWeights[a] < 20 &&
            		tileWeights[b] < 20;
            		b++)
            {
                for (int c = b + 1;
                		c <= tileEnd &&
                		workingHand[c] <= workingHand[b] + 1 && 
                		tileWeights[b] < 20 &&
                		tileWeights[c] < 20;
                		c++)
                {
                    // check for a card that is equal to b+1 while b differs from a
                    if (workingHand[c] == (workingHand[b] + 1) && workingHand[b] != workingHand[a])
                    {
                    	// When a is one of a pair, a sequence b, c, x is looked for first so the
                    	// pair stays whole. Only if a tile higher than c + 1 comes first are a, b
                    	// and c marked instead.
                    	if (workingHand[a] == workingHand[a+1])
    					{
    						int x = c+1;
    						while (x <= tileEnd)
    						{
    							if (workingHand[x] > workingHand[c]+1)
    							{
    								tileWeights[a] = 28;
    								tileWeights[b] = 28;
    								tileWeights[c] = 28;
    								break;
    							}
    							else if ((workingHand[x] == workingHand[c]+1)&&(tileWeights[x] < 20))
    							{
    								tileWeights[b] = 28;
    								tileWeights[c] = 28;
    								tileWeights[x] = 28;
    								break;
    							}
    							x++;
    						}
    					}
    					else
    					{
    						tileWeights[a] = 28;
    						tileWeights[b] = 28;
    						tileWeights[c] = 28;
    						break;
    					}
                    }
                }
            }
        }
	}
	
	// Returns the tile code with the lowest weight
	public short selectBestTile()
	{
		short lowestIndex = tileStart;
		int o = tileStart;
		while (o <= tileEnd)
		{
			// Suited tiles get 3 at digit 4, 2 at digits 2, 3, 5 and 6, and 1 at 0, 1, 7 and 8.
			// For example, 13 gets 2 and 18 gets 1. Honours get no base weight.
			if (workingHand[o] < 40)
			{
				// middle tiles are worth more than edge tiles
				if (Math.abs(workingHand[o] % 10 - 4) > 2)
					tileWeights[o]++;
				else if (Math.abs(workingHand[o] % 10 - 4) > 0)
					tileWeights[o] += 2;
				else
					tileWeights[o] += 3;
           
				// neighbours close in value add weight
				if (o == tileStart)
				{
					if (workingHand[o + 1] - workingHand[o] < 2)
						tileWeights[o] += 2;
					else if (workingHand[o+1] - workingHand[o] < 3)
						tileWeights[o]++;
				}
				else if (o == tileEnd)
				{
					if ((workingHand[o] - workingHand[o - 1]) < 2)
						tileWeights[o] += 2;
					else if (workingHand[o] - workingHand[o - 1] < 3)
						tileWeights[o]++;
				}
				else if ((workingHand[o] - workingHand[o - 1] >= 2) && (workingHand[o + 1] - workingHand[o] >= 2))
				{
					if ((workingHand[o] - workingHand[o - 1] < 3) || (workingHand[o + 1] - workingHand[o] < 3))
						tileWeights[o]++;
				}
				else
					tileWeights[o] += 2;
			}
			
			o++;
		}
		
		// Transfer weight between tiles that can combine, based on the remaining tile counts
		for (int q = tileStart; q < tileEnd; q++) 
		{
			for (int c = q + 1; c <= tileEnd && tileWeights[q] < 20; c++) 
			{
				if (tileWeights[c] < 20 && workingHand[c] < workingHand[q] + 3)
				{
					// TileCounter.counts is indexed by suit - 1 and value digit. Equal tiles
					// transfer 6 * count - 2. Adjacent tiles transfer 3 * count for each open
					// outer neighbour: only the one above for digit 0, only the one below for
					// digit 7. Gapped tiles transfer 2 * count of the middle tile. The c % 10 != 0
					// test stops 18 and 20 from being treated as gapped.
					byte weightToTransfer = 0;
					if (workingHand[q] == workingHand[c])
						weightToTransfer = (byte)(6 * TileCounter.counts[workingHand[q] / 10 - 1][workingHand[q] % 10] - 2);
					else if (workingHand[q] + 1 == workingHand[c] && workingHand[c] < 40)
					{
						if (workingHand[q] % 10 == 0)
							weightToTransfer += (byte)(3 * TileCounter.counts[workingHand[c] / 10 - 1][(workingHand[c] % 10) + 1]);
						else if (workingHand[q] % 10 == 7 && workingHand[c] < 40)
							weightToTransfer += (byte)(3 * TileCounter.counts[workingHand[q] / 10 - 1][(workingHand[q] % 10) - 1]);
						else
						{
							weightToTransfer += (byte)((byte)(3 * TileCounter.counts[workingHand[c] / 10 - 1][(workingHand[c] % 10) + 1]) + 
									(byte)(3 * TileCounter.counts[workingHand[q] / 10 - 1][(workingHand[q] % 10) - 1]));
						}
					}
					else if (workingHand[q] + 2 == workingHand[c]
							&& workingHand[c] < 40 && ((workingHand[c] % 10) != 0))
					{
						weightToTransfer += (byte)(2 * TileCounter.counts[workingHand[q] / 10 - 1][(workingHand[q] % 10) + 1]);
					}

             
					// The first tile gains the transfer only when it exceeds its current weight;
					// the second always gains it.
					if (weightToTransfer > tileWeights[q]) tileWeights[q] += weightToTransfer;
					tileWeights[c] += weightToTransfer;
				}
			}
		}

        // Ties keep the earlier entry, which is the lower code in the sorted working hand.
        for (int j = tileStart; j <= tileEnd; j++)
        {
             if (tileWeights[j] < tileWeights[lowestIndex])
            	 lowestIndex = (short)j;
        }
     
        return workingHand[lowestIndex];
 }
}

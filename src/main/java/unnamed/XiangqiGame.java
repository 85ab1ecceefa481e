package unnamed;

public final class XiangqiGame
{
	// 棋盘，初始状态的布局
	public static int[] startLayout = new int[] {
		'\u0050','\u004f','\u004e','\u004d','\u004c','\u004b','\u004a','\u0049','\u0048',
		'\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000',
		'\u0000','\u0047','\u0000','\u0000','\u0000','\u0000','\u0000','\u0046','\u0000',
		'\u0045','\u0000','\u0044','\u0000','\u0043','\u0000','\u0042','\u0000','\u0041',
		'\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000',
		'\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000',
		'\u0061','\u0000','\u0062','\u0000','\u0063','\u0000','\u0064','\u0000','\u0065',
		'\u0000','\u0066','\u0000','\u0000','\u0000','\u0000','\u0000','\u0067','\u0000',
		'\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000','\u0000',
		'\u0068','\u0069','\u006a','\u006b','\u006c','\u006d','\u006e','\u006f','\u0070',};
	public static int BLACK_SIDE = 0, RED_SIDE = 1;
	public int[] board = new int[90];		// 棋盘，布局
	public String lastMove = "lxx";			// 最后一步棋
	private int movePiece = 0, moveCol = 0, moveRow = 0;	// 移动的是什么子？走到何处？（列0～8，行0～9）
	public int mySide = RED_SIDE,			// 本方颜色
		   state = 0,		// 当前状态，为0表示游戏未开始或结束，即不能接受用户操作
		   gameCount = 0,	// 游戏次数统计
		   turn = RED_SIDE,	// 轮到谁走
		   winner = -1;		// 获胜方，为-1表示在对弈进程中
	public boolean drawAgreed = false;	// 是否同意议和
	public int quitCount = 0;		// cpquit计数，为2表示双方达成一致
	public String message = "";		// 供前端使用显示一些交互信息
	public StringBuffer moveLog = new StringBuffer( "" );			// 对方走棋产生的提示信息

	public XiangqiEngine engine = null;
	
	
	public XiangqiGame( int maxSearchLevel )
	{
		gameCount = 0;
		mySide = RED_SIDE;
		engine = new XiangqiEngine( maxSearchLevel );
		reset( );
	}

	private void reset( )
	{
		System.gc( );
		// 初始化棋盘
		System.arraycopy( startLayout, 0, board, 0, startLayout.length );
		// 初始化游戏状态
		winner = -1;
		state = 2;
		drawAgreed = false;
		quitCount = 0;
		turn = RED_SIDE;
		gameCount++;	
		moveLog.delete( 0, moveLog.length( ) );
		// 对弈状态 
		updateStatus( );
	}
	
	/**
	 * 统一的状态更新入口函数，只有在游戏进行中才可能调用引擎。
	 */
	public final void updateStatus( )
	{
		winner = checkWinner( );
		// state ： 0：游戏未开始或结束，2：电脑对弈
		if ( winner >= 0 )
		{
			state = 0;	// 游戏结束
			if ( mySide == winner )
			{
				message = "厉害，你赢了！";
				String[] buttons = new String[] { 	"A", "&amp;again=yes", "再来一局" };
			}
			else
			{								
				message = "哎，你输了！";
				String[] buttons =
					new String[]
					{ "A", "", "再来一局" };
			}
		}
		else if ( quitCount == 2 )
		{}
		else if ( drawAgreed )
		{
			state = 0;
			message = "本局打和";
			String[] buttons =
				new String[] { "A", "", "再来一局" };
		}
		else if ( mySide == turn )
		{
			message = moveLog.append( "轮到你了！" ).toString( );
			moveLog.delete( 0, moveLog.length( ) );
			String[] buttons =
				new String[] { 	"I", "", "输入您想下的子及其位置，如卒A上一步为AAE" };
		}		
		else
		{
			message = "等待对方下子！";
			String[] buttons =
				new String[] { 	"L", "go", "继续" };
		}
		
		if ( state == 2 ) // 电脑对弈
		{
			if ( turn == mySide )
			{
				;// 非下棋阶段
			}
			else
			{
				// 电脑走
				String rawMove = encodeMove( engine.chooseMove( mySide, piecePositions( ) ) );
				lastMove = rawMove;
				handleCommand( mySide == BLACK_SIDE ? RED_SIDE : BLACK_SIDE, rawMove );
				System.gc( );
			}
		}
	}
	
	/**
	 * 判断输赢：只剩一方的将帅时该方获胜，双方都没有时判黑方。
	 */
	private int checkWinner( )
	{
		int k1 = findPiece( 'L' );
		int k2 = findPiece( 'l' );
		
		if ( k1 >= 0 && k2 < 0 )
			return RED_SIDE;
		else if ( k1 < 0 && k2 >= 0 )
			return BLACK_SIDE;
		else if ( k1 < 0 && k2 < 0 )
			return BLACK_SIDE;
		
		// 尚未分出胜负
		return -1;
	}

	/**
	 * 处理本方发来的命令。
	 */
	public final void sendCommand( String command )
	{
		handleCommand( mySide, command );
	}

	/**
	 * 处理一方的命令或走动。
	 * 
	 * @param port int 发出命令的一方
	 * @param line String 命令或走法
	 */
	private synchronized void handleCommand( int port, String line )
	{
		if ( state < 2 )
		{
			; // 游戏尚未开始或已经结束
		}
		else if ( line.equals( "cpquit" ) && port >= 0 )
		{
			quitCount++;
		}
		else if ( line.equals( "cancelquit" ) && port >= 0 )
		{
			quitCount = 0;
		}
		else if ( line.equals( "giveup" ) && port >= 0 )
		{
			// 投降，速败
			int k = port == RED_SIDE ? findPiece( 'L' )	: findPiece( 'l' );
			if ( k >= 0 )
				board[ k ] = 0;
		}
		else if ( line.equals( "comp" ) && port >= 0 )
		{
			drawAgreed = true;
		}
		else if ( port == turn )		// 轮到你了
		{
			// 这是棋子走动
			if ( parseMove( port, line ) )
			{
				if ( isLegalMove( ) )
				{
					// 先清掉出发点上的棋子
					for ( int i = 0; i < 90; i++ )
					{
						if ( movePiece == board[ i ] )
							board[ i ] = 0;
					}
					if ( port != mySide )
					{
						// 构造信息串
						moveLog.append( captureText( board[ moveRow * 9 + moveCol ] ) );
					}
					// 走子
					board[ moveRow * 9 + moveCol ] = movePiece;
					// 对方走子后若将军则提示
					if ( isInCheck( turn ) && port != mySide )
						moveLog.append( "将军！" );
					// 交换棋步
					turn = turn == RED_SIDE ? BLACK_SIDE : RED_SIDE;
				}
				else if ( port == mySide  )
				{
					message = "不能这么走！";
				}
			}
			else if ( port == mySide )
			{
				message = "输入错误！";
			}
		}
		// 更新游戏状态
		winner = checkWinner( );
		if ( winner >= 0 )
		{
			state = 0;
			if ( mySide == winner )
			{
				message = "厉害，你赢了！";
				String[] buttons =
					new String[]
					{ "A", "&amp;again=yes", "再来一局" };
				return;
			}
			message = "哎，你输了！";
			String[] buttons =
					new String[]
					{ "A", "", "再来一局" };
		}
	}

	private boolean parseMove( int port, String line )
	{
		if ( line.length( ) < 3 )
			return false;
		char piece = line.charAt( 0 );
		char moveCol = line.charAt( 1 );
		char moveRow = line.charAt( 2 );
		// 棋子按走子方转为对应的大小写
		if ( piece >= 'a' && piece <= 'p' )
		{
			if ( port == RED_SIDE )
				piece += ( 'A' - 'a' );
		}
		else if ( piece >= 'A' && piece <= 'P' )
		{
			if ( port == BLACK_SIDE )
				piece -= ( 'A' - 'a' );
		}
		else
			return false;
		if ( moveCol >= 'a' && moveCol <= 'i' )
			moveCol -= 'a';
		else if ( moveCol >= 'A' && moveCol <= 'I' )
			moveCol -= 'A';
		else
			return false;
		if ( moveRow >= 'a' && moveRow <= 'j' )
			moveRow -= 'a';
		else if ( moveRow >= 'A' && moveRow <= 'J' )
			moveRow -= 'A';
		else
			return false;
		// 按走子方把输入坐标换算为棋盘坐标
		switch ( port )
		{
		case 0:
			this.movePiece = piece;
			this.moveCol = moveCol;
			this.moveRow = 9 - moveRow;
			break;
		case 1:
			this.movePiece = piece;
			this.moveCol = 8 - moveCol;
			this.moveRow = moveRow;
			break;
		}
		return true;
	}

	private boolean isLegalMove( )
	{
		int p = findPiece( movePiece ), // 找到原出发点
			q = moveRow * 9 + moveCol;	// 目标点
		int row = 0, col = 0;
		if ( p == -1 )	
			return false;
		else if ( board[ q ] - movePiece > -16 && board[ q ] - movePiece < 16 )	
			return false;
		
		col = p % 9;
		row = p / 9;
		int colDiff = moveCol - col;
		int rowDiff = moveRow - row;
		int colDiffAbs = colDiff >= 0 ? colDiff : -colDiff;
		int rowDiffAbs = rowDiff >= 0 ? rowDiff : -rowDiff;
		
		// 矩阵0～4行为大写方，5～9行为小写方
			if ( movePiece >= 'a' && movePiece <= 'e' ) // 小写兵
			{
				if ( row > 4 )
				{
					// 未过河，只能直进
					if ( colDiff == 0 && rowDiff == -1 )
						return true;
					else
						return false;
				}
				else
				{
					// 已过河，可进可横
					if ( colDiffAbs + rowDiffAbs == 1 && rowDiff <= 0 )	{
						return true;
					}
					else
						return false;
				}
			}	// 大写兵
			else if ( movePiece >= 'A' && movePiece <= 'E' )	
			{
				if ( row < 5 )
				{
					// 未过河，只能直进
					if ( colDiff == 0 && rowDiff == 1 )
						return true;
					else
						return false;
				}
				else
				{
					// 已过河，可进可横
					if ( colDiffAbs + rowDiffAbs == 1 && rowDiff >= 0 )	
					{
						return true;
					}
					else
						return false;
				}
			}
			else if ( movePiece == 'f' || movePiece == 'g' || movePiece == 'F' ||
					  movePiece == 'G' )	// 炮
			{
				if ( colDiff == 0 )
				{
					int n = 0;
					for ( int i = ( rowDiff > 0 ? row : moveRow ) + 1; i < ( rowDiff > 0 ? moveRow : row ); i++ )
						if ( board[ i * 9 + moveCol ] != 0 )
							n++;
					if ( ( n == 1 && board[ q ] > 0 ) || ( n == 0 && board[ q ] == 0 ) )	
						return true;
					else
						return false;
				}
				else if ( rowDiff == 0 )
				{
					int n = 0;
					for ( int i = ( colDiff > 0 ? col : moveCol ) + 1; i < ( colDiff > 0 ? moveCol : col ); i++ )
						if ( board[ moveRow * 9 + i ] != 0 )
							n++;
					if ( ( n == 1 && board[ q ] > 0 ) || ( n == 0 && board[ q ] == 0 ) )	
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else if ( movePiece == 'h' || movePiece == 'p' || movePiece == 'H' ||
					  movePiece == 'P' )	// 车
			{
				if ( colDiff == 0 )
				{
					for ( int i = ( rowDiff > 0 ? row : moveRow ) + 1; i < ( rowDiff > 0 ? moveRow : row ); i++ )
						if ( board[ i * 9 + moveCol ] != 0 )
							return false;
					return true;
				}
				else if ( rowDiff == 0 )
				{
					for ( int i = ( colDiff > 0 ? col : moveCol ) + 1; i < ( colDiff > 0 ? moveCol : col ); i++ )
						if ( board[ moveRow * 9 + i ] != 0 )
							return false;
					return true;
				}
				else
					return false;
			}
			else if ( movePiece == 'i' || movePiece == 'o' || movePiece == 'I' ||
					  movePiece == 'O' )	// 马
			{
				if ( colDiffAbs + rowDiffAbs == 3 && colDiffAbs > 0 && rowDiffAbs > 0 )
				{
					if ( board[ ( row + rowDiff / 2 ) * 9 + col + colDiff / 2 ] == 0 )
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else if ( movePiece == 'j' || movePiece == 'n' )	// 小写方的象
			{
				if ( moveRow >= 5 && colDiffAbs == 2 && rowDiffAbs == 2 )
				{
					if ( board[ ( row + rowDiff / 2 ) * 9 + col + colDiff / 2 ] == 0 )
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else if ( movePiece == 'J' || movePiece == 'N' )	// 大写方的相
			{
				if ( moveRow <= 4 && colDiffAbs == 2 && rowDiffAbs == 2 )
				{
					if ( board[ ( row + rowDiff / 2 ) * 9 + col + colDiff / 2 ] == 0 )
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else if ( movePiece == 'k' || movePiece == 'm' )	// 小写方的士
			{
				if ( moveCol >= 3 && moveCol <= 5 && moveRow >= 7 && colDiffAbs == 1 && rowDiffAbs == 1 )
					return true;
				else
					return false;
			}
			else if ( movePiece == 'K' || movePiece == 'M' )	// 大写方的士
			{
				if ( moveCol >= 3 && moveCol <= 5 && moveRow <= 2 && colDiffAbs == 1 && rowDiffAbs == 1 )
					return true;
				else
					return false;
			}
			else if ( movePiece == 'l' )	// 小写方的将
			{
				if ( moveRow >= 7 )
				{
					if ( moveCol >= 3 && moveCol <= 5 && colDiffAbs + rowDiffAbs == 1 )
						return true;
					else
						return false;
				}
				else if ( colDiff == 0 )
				{
					// 将帅对面
					for ( int i = ( rowDiff > 0 ? row : moveRow ) + 1; i < ( rowDiff > 0 ? moveRow : row ); i++ )
						if ( board[ i * 9 + moveCol ] != 0 )
							return false;
					if ( board[ moveRow * 9 + moveCol ] == 'L' )
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else if ( movePiece == 'L' ) // 大写方的帅
			{
				if ( moveRow <= 2 )
				{
					if ( moveCol >= 3 && moveCol <= 5 && colDiffAbs + rowDiffAbs == 1 )
						return true;
					else
						return false;
				}
				else if ( colDiff == 0 )
				{
					// 将帅对面
					for ( int i = ( rowDiff > 0 ? row : moveRow ) + 1; i < ( rowDiff > 0 ? moveRow : row ); i++ )
						if ( board[ i * 9 + moveCol ] != 0 )
							return false;
					if ( board[ moveRow * 9 + moveCol ] == 'l' )
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
	}

	/**
	 * 判断color一方的棋子能否吃到对方的将帅。
	 * @param color int
	 * @return boolean
	 */
	private boolean isInCheck( int color )
	{
		int king = findPiece( color == RED_SIDE ? 'l' : 'L' );
		if ( king == -1 )
		{
			// 找不到王? :(
			return false;
		}
		for ( int piece = color == RED_SIDE ? 'A' : 'a'; piece <= ( color == RED_SIDE ? 'P' : 'p' ); piece++ )
		{
			this.movePiece = piece;
			this.moveCol = king % 9;
			this.moveRow = king / 9;
			if ( isLegalMove( ) ) 
				return true;
		}
		return false;
	}    
	
	/**
	 * ｐｉｅｃｅ也分为黑方小写与红方大写。
	 * @param  piece int
	 * @return int, -1为没找到，其余返回棋盘下标
	 */
	private int findPiece( int piece )
	{
		// 将帅和士只在九宫内查找
		if ( ( piece >= 'K' && piece <= 'M' ) || ( piece >= 'k' && piece <= 'm' ) )
		{
			for ( int row = 0; row <= 9; row++ )
			{
				for ( int col = 3; col <= 5; col++ )
				{
					if ( board[ row * 9 + col ] == piece )
					{
						return row * 9 + col;
					}
				}
				if ( row == 2 )
					row = 6;
			}
			return -1;
		}
		else if ( piece == 'J' || piece == 'N' )	// 相／象
		{
			// 只在本方半场的相位上查找
			for ( int row = 0; row <= 4; row += 2 )
			{
				for ( int col = 0; col <= 8; col += 2 )
				{
					if ( board[ row * 9 + col ] == piece )
					{
						return row * 9 + col;
					}
				}
			}
			return -1;
		}
		else if ( piece == 'j' || piece == 'n' )
		{
			for ( int row = 5; row <= 9; row += 2 )
			{
				for ( int col = 0; col <= 8; col += 2 )
				{
					if ( board[ row * 9 + col ] == piece )
					{
						return row * 9 + col;
					}
				}
			}
			return -1;
		}
		else if ( ( piece >= 'A' && piece <= 'P' ) || ( piece >= 'a' && piece <= 'p' ) )
		{
			for ( int i = 0; i < board.length; i++ )
				if ( board[ i ] == piece )
				{
					return i;
				}
			return -1;
		}
		return -1;
	}

	private static String captureText( int k )
	{
		if ( k >= 'a' && k <= 'e' || k >= 'A' && k <= 'E' )
			return "吃兵！";
		else if ( k == 'f' || k == 'g' || k == 'F' || k == 'G' )
			return "吃炮！";
		else if ( k == 'h' || k == 'p' || k == 'H' || k == 'P' )
			return "吃车！";
		else if ( k == 'i' || k == 'o' || k == 'I' || k == 'O' )
			return "吃马！";
		else if ( k == 'j' || k == 'n' || k == 'J' || k == 'N' )
			return "吃相！";
		else if ( k == 'k' || k == 'm' || k == 'K' || k == 'M' )
			return "吃士！";
		else
			return "";
	}

	private String encodeMove( int[] forSending )
	{
		StringBuffer line	= new StringBuffer();
		switch ( forSending[ 0 ] )
		{
		case 0:
			line.append( "L" );
			break;
		case 1:
			line.append( "K" );
			break;
		case 2:
			line.append( "M" );
			break;
		case 3:
			line.append( "J" );
			break;
		case 4:
			line.append( "N" );
			break;
		case 5:
			line.append( "I" );
			break;
		case 6:
			line.append( "O" );
			break;
		case 7:
			line.append( "H" );
			break;
		case 8:
			line.append( "P" );
			break;
		case 9:
			line.append( "F" );
			break;
		case 10:
			line.append( "G" );
			break;
		case 11:
			line.append( "A" );
			break;
		case 12:
			line.append( "B" );
			break;
		case 13:
			line.append( "C" );
			break;
		case 14:
			line.append( "D" );
			break;
		case 15:
			line.append( "E" );
			break;
		case 16:
			line.append( "l" );
			break;
		case 17:
			line.append( "m" );
			break;
		case 18:
			line.append( "k" );
			break;
		case 19:
			line.append( "n" );
			break;
		case 20:
			line.append( "j" );
			break;
		case 21:
			line.append( "o" );
			break;
		case 22:
			line.append( "i" );
			break;
		case 23:
			line.append( "p" );
			break;
		case 24:
			line.append( "h" );
			break;
		case 25:
			line.append( "g" );
			break;
		case 26:
			line.append( "f" );
			break;
		case 27:
			line.append( "e" );
			break;
		case 28:
			line.append( "d" );
			break;
		case 29:
			line.append( "c" );
			break;
		case 30:
			line.append( "b" );
			break;
		case 31:
			line.append( "a" );
			break;
		}
		// 坐标转换为传输用的字母
		if ( mySide == RED_SIDE )
		{
			line.append( ( char ) ( 9 - forSending[ 1 ] + 'a' ) );
			line.append( ( char ) ( 9 - ( 10 - forSending[ 2 ] ) + 'a' ) );
		}
		else
		{
			line.append( ( char ) ( 8 - ( 9 - forSending[ 1 ] ) + 'a' ) );
			line.append( ( char ) ( 10 - forSending[ 2 ] + 'a' ) );
		}
		
		return line.toString( );
	}
	
	/**
	 * 取得32个棋子位置
	 * @return int[][]
	 */
	private int[][] piecePositions( )
	{
		int[][] positions = new int[ 32 ][ 2 ];
		for ( int p = 0; p < board.length; p++ )
		{
			int n = -1;
			switch ( board[ p ] )
			{
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
				n = board[ p ] - 'A' + 11;
				break;
			case 'F':
			case 'G':
				n = board[ p ] - 'F' + 9;
				break;
			case 'H':
				n = 7;
				break;
			case 'I':
				n = 5;
				break;
			case 'J':
				n = 3;
				break;
			case 'K':
				n = 1;
				break;
			case 'L':
				n = 0;
				break;
			case 'M':
				n = 2;
				break;
			case 'N':
				n = 4;
				break;
			case 'O':
				n = 6;
				break;
			case 'P':
				n = 8;
				break;
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
				n = 31 - ( board[ p ] - 'a' );
				break;
			case 'f':
			case 'g':
				n = 26 - ( board[ p ] - 'f' );
				break;
			case 'h':
				n = 24;
				break;
			case 'i':
				n = 22;
				break;
			case 'j':
				n = 20;
				break;
			case 'k':
				n = 18;
				break;
			case 'l':
				n = 16;
				break;
			case 'm':
				n = 17;
				break;
			case 'n':
				n = 19;
				break;
			case 'o':
				n = 21;
				break;
			case 'p':
				n = 23;
				break;
			}
			if ( n > -1 )
			{
				positions[ n ][ 0 ] = 9 - p % 9;	// 列
				positions[ n ][ 1 ] = 10 - p / 9;	// 行
			}
		}
		return positions;
	}

}

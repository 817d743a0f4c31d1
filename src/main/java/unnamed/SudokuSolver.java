package unnamed;

import java.util.Arrays;

public class SudokuSolver {

  /**
   * Index v holds the candidate bit for value v (1 << (v - 1)). Index 0 is 0, so an empty cell
   * removes no candidates.
   */
  private static final int[] BIT_VALUES = new int[] {
    0, 1, 2, 4, 8, 16, 32, 64, 128, 256
  };
  /**
   * 1 + 2 + ... + 256 = 511, which is all nine bits set.
   */
  private static final int ALL_CANDIDATES = sum(BIT_VALUES);

  /**
   * solve: Solves the sudoku.
   * @param grid The board.  A 2D array, size 9 x 9.  Zeros signify unassigned
   * values; values 1 to 9 are assigned values.  grid[0][0] represents the value of the top left corner.
   * @return int The number of cells in grid that have values assigned, on completion.
   */
  public static final int solve(int[][] grid) {
    int[][] candidates = new int[9][9];
    // starting state: all values are candidates in unsolved cells
    for (int[] rowData : candidates) {
      java.util.Arrays.fill(rowData, ALL_CANDIDATES);
    }

    int solved = 0;

    // go through the game board and set the candidates
    // (this only needs done once to start)
    for (int r = 0; r < 9; ++r) {
      for (int c = 0; c < 9; ++c) {
        // Every given value must clear itself from its peers before any technique runs, or later
        // masks would still hold those values.
        if (grid[r][c] > 0) {
          candidates[r][c] = 0;
          eliminateFromPeers(grid, candidates, r, c);
          ++solved;
        }
      }
    }

    return search(grid, candidates, solved);
  }

  /**
   * search: Attempts to solve the rest of the board using the applicable techniques.
   * @param grid The game board to operate on.
   * @param candidates The candidate bit masks for each cell.
   * @param solved The number of solved squares so far.
   * @return int The resulting number of solved squares.
   */
  private static final int search(int[][] grid, int[][] candidates, int solved) {
    // Remember how many solved before we started
    int previousRun = 0;

    // Keep applying the strategies while they make progress; whatever is
    // left afterwards is handed to the backtracking solver.
    while (true) {

      // 1. Don't keep trying if we're not making progress.
      // 2. Don't try if we have more than ~80% ... moving on
      // to backtracking to save time.
      // 3. Don't try if we seem to have a ridiculously low number.
      if (solved - previousRun > 3 && solved < 68 && solved > 10) {

        int newSolved

                // To start: if any cells have only one candidate, set it as the value,
                // eliminate candidates from peers, and incorporate into possibleSolved.
                // Then find any number that's only a candidate in one cell of a row or column,
                // set it as the value, etc etc.
                = applyNakedSingles(grid, candidates) + solved
                + applyHiddenSingles(grid, candidates)
                + applyNakedSingles(grid, candidates);

        // If that didn't get the job done, eliminate more candidates.
        if (newSolved < 35) {
          // Eliminate candidates for naked pairs and pointing groups.
          eliminateNakedPairs(candidates);
          eliminatePointingPairs(candidates);

          previousRun = solved;
          solved = newSolved;
        } else {
          previousRun = solved;
          solved = newSolved;
        }
      } else {
        break;
      }
    }
    // The board is backtracked only when the strategies stop short of all 81 cells. On failure,
    // grid keeps the partial fill from the strategies.
    if (solved < 81) {
      int[][] solution = backtrack(grid, candidates, solved);
      if (solution != null) {
        solved = 0;
        for (int r = 0; r < 9; ++r) {
          for (int c = 0; c < 9; ++c) {
            grid[r][c] = solution[r][c];
            if (solution[r][c] > 0) {
              ++solved;
            }
          }
        }
      }
    }
    return solved;
  }

  /**
   * backtrack: Simple, basic brute force solver.
   * Tries each candidate of the first unsolved cell on a copy of the board
   * and searches on from there.  Returns the solved board, or null.
   */
  private static final int[][] backtrack(int[][] grid, int[][] candidates, int solved) {

    for (int r = 0; r < 9; ++r) {
      int[] candidateRow = candidates[r];
      int[] gridRow = grid[r];
      for (int c = 0; c < 9; ++c) {
        if (gridRow[c] == 0) {
          // This cell is unsolved.
          // Try all candidates.
          for (int ix = 1; ix <= 9; ++ix) {
            if ((candidateRow[c] & BIT_VALUES[ix]) > 0) {

              // Each try works on copies, so a failed branch leaves grid and candidates as they
              // were.
              int[][] tryMe = copyGrid(grid);
              int[][] candidateMatrix = copyGrid(candidates);

              setValue(tryMe, candidateMatrix, ix, r, c);
              // Only a branch that reaches all 81 cells is accepted.
              if (search(tryMe, candidateMatrix, solved + 1) == 81) {
                // looks good.
                return tryMe;
              }
            }
          }
          // We ran out of things to try for this cell,
          // so the board can't be solved from here.
          return null;
        }
      }
    }
    return null;
  }

  /**
   * applyHiddenSingles: Looks for values that have only one candidate in their
   * row or column, and assigns.  Returns the number of values assigned.
   */
  private static final int applyHiddenSingles(int[][] grid, int[][] candidates) {
    int rval = 0;
    for (int g = 1; g <= 9; ++g) {
      int compareAgainst = BIT_VALUES[g];
      for (int r = 0; r < 9; ++r) {
        int[] candidateRow = candidates[r];
        int loc = -1;
        for (int c = 0; c < 9; ++c) {
          if ((candidateRow[c] & compareAgainst) > 0) {
            // A second cell with the bit means the value is not hidden in this line, so the scan
            // stops early.
            if (loc >= 0) {
              loc = -1;
              break;
            } else {
              loc = c;
            }
          }
        }
        if (loc >= 0) {
          // setValue zeroes this cell's mask and clears the value from its peers, so the same
          // single cannot be found twice.
          setValue(grid, candidates, g, r, loc);
          ++rval;
        }
      }
      for (int c = 0; c < 9; ++c) {
        int loc = -1;
        for (int r = 0; r < 9; ++r) {
          if ((candidates[r][c] & compareAgainst) > 0) {
            if (loc >= 0) {
              loc = -1;
              break;
            } else loc = r;
          }
        }
        if (loc >= 0) {
          setValue(grid, candidates, g, loc, c);
          ++rval;
        }
      }
    }
    return rval;
  }

  /**
   * applyNakedSingles: Looks for cells where only value is a candidate,
   * sets that as the value.  Returns number of newly set values.
   */
  private static final int applyNakedSingles(int[][] grid, int[][] candidates) {

    int newSolved = 0;

    // For each cell... only accurate if we've eliminated on every new value set.
    for (int r = 0; r < 9; ++r) {
      int[] candidateRow = candidates[r];
      for (int c = 0; c < 9; ++c) {
        // If only one set there, we know the value.
        int mask = candidateRow[c];
        // Solved cells have mask 0 and are skipped. A mask of 0 in an empty cell means it has no
        // candidates left.
        if (bitCount(mask) == 1) {
          // The position of the single set bit is the value.
          // Set the value, eliminate candidates from peers.
          int newValue = bitLength(mask);
          setValue(grid, candidates, newValue, r, c);
          ++newSolved;
        }
      }
    }

    return newSolved;
  }

  /**
   * eliminateNakedPairs: Looks for naked pairs of candidates that are peers
   * of one another - in column or row - and removes them from other cells
   * in that column or row.
   */
  private static final void eliminateNakedPairs(int[][] candidates) {

    for (int r = 0; r < 9; ++r) {
      for (int c = 0; c < 9; ++c) {
        // At each square, check if the number of candidates is two.
        // If so, scan the rest of the row for another square with the
        // same value.  If found, look for other candidates to eliminate.
        int mask = candidates[r][c];
        if (bitCount(mask) == 2) {
          // Check the rest of the row for the same pair.
          for (int c2 = c + 1; c2 < 9; ++c2) {
            if (candidates[r][c2] == mask) {

              // OK.  We found a naked pair.
              // Eliminate candidates from the rest of the row.
              int removeMe = ~mask;
              for (int cx = 0; cx < 9; ++cx) {
                if (cx == c || cx == c2) {
                  continue;
                }
                candidates[r][cx] &= removeMe;
              }
            }
          }
        }
      }
    }

    for (int c = 0; c < 9; ++c) {
      for (int r = 0; r < 9; ++r) {
        // At each square, check if the number of candidates is two.
        // If so, scan the rest of the column for another square with the
        // same value.  If found, look for other candidates to eliminate.
        int mask = candidates[r][c];
        if (mask != 0 && bitCount(mask) == 2) {
          // Check the rest of the column for the same pair.
          for (int r2 = r + 1; r2 < 9; ++r2) {
            if (candidates[r2][c] == mask) {

              // OK.  We found a naked pair.
              // Eliminate candidates from the rest of the column.
              int removeMe = ~mask;
              for (int rx = 0; rx < 9; ++rx) {
                if (rx == r || rx == r2) {
                  continue;
                }
                candidates[rx][c] &= removeMe;
              }
            }
          }
        }
      }
    }
  }

  /**
   * eliminatePointingPairs: For each value, records in which boxes of a band
   * each row (and each column) has that value as a candidate, and removes the
   * value from cells of those boxes that lie in the other lines of the band.
   */
  private static final void eliminatePointingPairs(int[][] candidates) {

    for (int v = 1; v <= 9; ++v) {
      int compareAgainst = BIT_VALUES[v];
      int removeMe = ~compareAgainst;

      // Rows: one bit per box the value may be in.
      int[] compareRow = new int[9];

      for (int r = 0; r < 9; ++r) {
        int holder = 0;
        for (int c = 0; c < 9; ++c) {
          if ((candidates[r][c] & compareAgainst) != 0) {
            // Bit b is set when the value can go in box column b. For example, candidates only in
            // columns 3 to 5 give 2.
            holder |= (1 << (c / 3));
          }
        }
        compareRow[r] = holder;

        // at the last row of a band, compare the band's rows
        if (r == 2 || r == 5 || r == 8) {
          for (int r2 = r - 2; r2 <= r; ++r2) {

            // value limited to a single box in this row
            int bits = bitCount(compareRow[r2]);

            // If a row can hold the value in only one box, the value must sit in that row there,
            // so it is removed from the box's other two rows.
            if (bits == 1) {
              for (int r3 = r - 2; r3 <= r; ++r3) {
                if (r2 == r3) {
                  continue;
                }

                // eliminate here
                for (int rx = 0; rx < 3; ++rx) {
                  if ((compareRow[r2] & (1 << rx)) == 0) {
                    continue;
                  }
                  int rx3 = rx * 3;
                  for (int rx4 = rx3; rx4 < (rx + 1) * 3; ++rx4) {
                    candidates[r3][rx4] &= removeMe;
                  }
                }
              }
            }
            // two rows limited to the same two boxes
            if (bits == 2 && r2 < r) {
              for (int r3 = r2 + 1; r3 <= r; ++r3) {
                if (compareRow[r2] != compareRow[r3]) {
                  continue;
                }
                // This picks the band's third row. In rows 0 to 2: pair 0,2 gives 1, pair 1,2
                // gives 0, and pair 0,1 gives 2.
                int rx3 = r3 == r ? (r3 - r2 > 1 ? r3 - 1 : r2 - 1) : r;

                // eliminate here
                for (int rx = 0; rx < 3; ++rx) {
                  if ((compareRow[r2] & (1 << rx)) == 0) {
                    continue;
                  }
                  int rx4 = rx * 3;
                  for (int rx5 = rx4; rx5 < (rx + 1) * 3; ++rx5) {
                    candidates[rx3][rx5] &= removeMe;
                  }
                }
              }
            }
          }
        }
      }
      // Columns: one bit per box the value may be in.
      int[] compareColumn = new int[9];
      for (int c = 0; c < 9; ++c) {
        int holder = 0;
        for (int r = 0; r < 9; ++r) {
          if ((candidates[r][c] & compareAgainst) != 0) {
            // Bit b is set when the value can go in box row b; this mirrors the row pass.
            holder |= (1 << (r / 3));
          }
        }
        compareColumn[c] = holder;

        if (c == 2 || c == 5 || c == 8) {
          // value limited to a single box in this column
          for (int c2 = c - 2; c2 <= c; ++c2) {
            int bits = bitCount(compareColumn[c2]);

            if (bits == 1) {

              for (int c3 = c - 2; c3 <= c; ++c3) {
                if (c2 == c3) {
                  continue;
                }

                // eliminate here
                for (int cx = 0; cx < 3; ++cx) {
                  if ((compareColumn[c2] & (1 << cx)) == 0) {
                    continue;
                  }
                  int cx3 = cx * 3;
                  for (int cx4 = cx3; cx4 < (cx + 1) * 3; ++cx4) {
                    candidates[cx4][c3] &= removeMe;
                  }
                }
              }
            }

            // two columns limited to the same two boxes
            if (bits == 2 && c2 < c) {
              for (int c3 = c2 + 1; c3 <= c; ++c3) {
                if (compareColumn[c2] != compareColumn[c3]) {
                  continue;
                }
                // This picks the band's third column, using the same mapping as the row case.
                int cx3 = c3 == c ? (c3 - c2 > 1 ? c3 - 1 : c2 - 1) : c;

                // eliminate here
                for (int cx = 0; cx < 3; ++cx) {
                  if ((compareColumn[c2] & (1 << cx)) == 0) {
                    continue;
                  }
                  int cx4 = cx * 3;
                  for (int cx5 = cx4; cx5 < (cx + 1) * 3; ++cx5) {
                    candidates[cx5][cx3] &= removeMe;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  private static final void setValue(int[][] grid, int[][] candidates, int value, int row, int col) {
    // The grid value must be written first, because eliminateFromPeers reads it back to choose the
    // bit to clear.
    grid[row][col] = value;
    candidates[row][col] = 0;
    eliminateFromPeers(grid, candidates, row, col);
  }

  private static final int bitLength(int value) {
    int length = 0;
    while (value > 0) {
      value = value >> 1;
      ++length;
    }
    return length;
  }

  /**
   * Clears the cell's value bit from its row, its column and the four box cells outside both.
   */
  private static final void eliminateFromPeers(int[][] grid, int[][] candidates, int row, int col) {
    int removeMe = ~BIT_VALUES[grid[row][col]];
    for (int r = 0; r < 9; ++r) {
      candidates[r][col] &= removeMe;
    }
    int[] rowData = candidates[row];
    for (int c = 0; c < 9; ++c) {
      rowData[c] &= removeMe;
    }
    // the other two rows and columns of the cell's box
    int r1, r2, c1, c2;
    // The other two rows of the cell's box. For example, row 4 gives rows 3 and 5, and row 8 gives
    // rows 6 and 7.
    switch (row) {
      case 0:
        r1 = row + 1;
        r2 = row + 2;
        break;
      case 3:
        r1 = row + 1;
        r2 = row + 2;
        break;
      case 6:
        r1 = row + 1;
        r2 = row + 2;
        break;
      case 1:
        r1 = row - 1;
        r2 = row + 1;
        break;
      case 4:
        r1 = row - 1;
        r2 = row + 1;
        break;
      case 7:
        r1 = row - 1;
        r2 = row + 1;
        break;
      case 2:
        r1 = row - 2;
        r2 = row - 1;
        break;
      case 5:
        r1 = row - 2;
        r2 = row - 1;
        break;
      case 8:
        r1 = row - 2;
        r2 = row - 1;
        break;
      default:
        r1 = r2 = 0;
    }
    switch (col) {
      case 0:
        c1 = col + 1;
        c2 = col + 2;
        break;
      case 3:
        c1 = col + 1;
        c2 = col + 2;
        break;
      case 6:
        c1 = col + 1;
        c2 = col + 2;
        break;
      case 1:
        c1 = col - 1;
        c2 = col + 1;
        break;
      case 4:
        c1 = col - 1;
        c2 = col + 1;
        break;
      case 7:
        c1 = col - 1;
        c2 = col + 1;
        break;
      case 2:
        c1 = col - 2;
        c2 = col - 1;
        break;
      case 5:
        c1 = col - 2;
        c2 = col - 1;
        break;
      case 8:
        c1 = col - 2;
        c2 = col - 1;
        break;
      default:
        c1 = c2 = 0;
    }

    // The row and column sweeps already covered the rest of the box, so only these four cells are
    // left.
    int[] anotherRow = candidates[r1];
    int[] anotherRow2 = candidates[r2];
    anotherRow[c1] &= removeMe;
    anotherRow[c2] &= removeMe;
    anotherRow2[c1] &= removeMe;
    anotherRow2[c2] &= removeMe;
  }

  /**
   * Each pass clears the lowest set bit. For example, 68 becomes 64 and then 0, giving a count of
   * 2.
   */
  private static final int bitCount(int value) {
    int rval = 0;
    while (value > 0) {
      value &= (value - 1);
      ++rval;
    }
    return rval;
  }

  private static final int sum(int[] values) {
    int rval = 0;
    for (int v: values) {
      rval += v;
    }
    return rval;
  }

  /**
   * Copies each row so that changes on the copy never reach the source. Assumes exactly 9 rows of
   * at least 9 entries.
   */
  private static final int[][] copyGrid(int[][] grid) {
    return new int[][] {
      Arrays.copyOf(grid[0], 9),
      Arrays.copyOf(grid[1], 9),
      Arrays.copyOf(grid[2], 9),
      Arrays.copyOf(grid[3], 9),
      Arrays.copyOf(grid[4], 9),
      Arrays.copyOf(grid[5], 9),
      Arrays.copyOf(grid[6], 9),
      Arrays.copyOf(grid[7], 9),
      Arrays.copyOf(grid[8], 9),
    };
  }
}

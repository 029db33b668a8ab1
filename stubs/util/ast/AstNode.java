// Stand-in for a parser library's syntax tree node (see README): AppUtils only keeps an array of
// them and calls none of their members.
package util.ast;

public class AstNode {
}
